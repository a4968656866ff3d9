/*
 * Lets a user write a support message in a rich-text editor, choose who they are writing as,
 * attach files and post everything to a server endpoint. onCreate wires the views, fills email and
 * name from the stored token and may fix the sender type from the user's roles. The send button
 * checks phone, email, name, message body and sender type, then sendSupportRequestEmail builds a
 * form map with the attachments serialized as JSON. Attachments arrive through ShowFilePicker,
 * which first fetches the allowed extensions from the server, and the chooser then calls
 * onFileSelection, which checks size limits before adding to the adapter. currentRefId is the
 * shared sender-type state: 0 means none chosen, 1 student, 2 parent, 3 employee.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;
import com.android.volley.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.EmailAttachmentsAdapter;
import net.ixvetec.eschool.sharedlib.models.EmailAttachment;
import net.ixvetec.eschool.sharedlib.models.Extension;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.EditTextValidation;
import net.ixvetec.eschool.sharedlib.utils.FileUtil;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.RVEmptyObserver;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FileChooserDialog.FileCallback, so the chooser opened in ShowFilePicker reports its
 * result through onFileSelection or onFileChooserDismissed.
 */
public class ContactSupportActivity extends AppCompatActivity
implements FileChooserDialog.FileCallback
{
    private RichEditor mEditor;
    private Context context;
    private EditText etEmail, etName, etPhone;
    private Button btnSendEmail;
    private Button btnSenderType;
    private CoordinatorLayout clRootLayout;
    /**
     * Handed to the adapter in onCreate and changed only through the adapter's add and remove. It
     * is read by position for clicks and walked in full when sending and when checking total size.
     */
    private List<EmailAttachment> attachmentList;
    private EmailAttachmentsAdapter emailAttachmentsAdapter;
    /**
     * Sender type sent as refId. 0 means not chosen and blocks sending; 1, 2 and 3 are set in
     * onCreate and the chooser dialogs alongside the student, parent and employee labels.
     */
    private int currentRefId;
    /**
     * Read from the "Software_ID" extra, defaulting to 0. Api.software.Erp_Android picks the
     * employee-only choice and the erp endpoint; any other value picks the student/parent choices
     * and the eschool endpoint.
     */
    private int currentSoftwareId;
    /**
     * Allowed-extensions endpoint used by ShowFilePicker; it is the eschool one whatever
     * currentSoftwareId holds.
     */
    private static String GetAllowedFileExtensions = Api.eschool_schoolWebsiteApi.GetAllowedFileExtensions;

    @Override
    protected void onStart() {
        super.onStart();
        // The badge count is refreshed both when the screen becomes visible and when it stops
        // being visible.
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {

        if (overrideConfiguration != null)
        {
            // Copies the base context's configuration over the override but keeps the override's
            // uiMode. The light/dark bits survive, and every other field, such as locale, comes
            // from the base context wrapped in attachBaseContext.
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        CrashReporting.LogActivity(this);
        currentSoftwareId = getIntent().getIntExtra("Software_ID", 0);
        setContentView(R.layout.activity_contact_support);
        Toolbar toolbar = findViewById(R.id.toolbar);
        clRootLayout = findViewById(R.id.contact_support_root_layout);
        RecyclerView recyclerView = findViewById(R.id.rv_email_attachments);
        mEditor = findViewById(R.id.editor);
        etEmail = findViewById(R.id.user_email);
        etName = findViewById(R.id.user_full_name);
        etPhone = findViewById(R.id.user_phone_number);
        btnSendEmail = findViewById(R.id.btn_send_email);
        btnSenderType = findViewById(R.id.btn_sender_type);
        View emptyView =  findViewById(R.id.empty_view);
        mEditor.setPlaceholder(getResources().getString(R.string.hint_message));
        mEditor.setEditorHeight(20);
        mEditor.setEditorFontSize(14);
        mEditor.setPadding(10, 10, 10, 10);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.contact_support));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Prefilled from the stored token; both fields stay editable and are validated again on
        // send.
        etEmail.setText(TokenAttributes.getUserEmail(context));
        etName.setText(TokenAttributes.getDisplayName(context));
        // Starts unset so a sender type must come from a role below or from the dialog before
        // sending is allowed.
        currentRefId = 0;
        initEditorActions();

        //region Setting up attachments recyclerview

        this.attachmentList = new ArrayList<>();
        this.emailAttachmentsAdapter = new EmailAttachmentsAdapter(attachmentList);
        // With stable ids on, RecyclerView relies on the adapter returning a fixed id per item.
        this.emailAttachmentsAdapter.setHasStableIds(true);
        this.emailAttachmentsAdapter.setOnItemClickListener(new EmailAttachmentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter position indexes attachmentList directly, so the list and the
                // adapter must stay in the same order.
                EmailAttachment clickedAttachment = attachmentList.get(position);
                IntentManager.OpenFile(context, clickedAttachment.file);
            }
            @Override
            public void onDeleteClick(View view, int position) {
                emailAttachmentsAdapter.remove(position);
            }
        });

        // Horizontal with reverseLayout set, so the first attachment is laid out at the end edge
        // and later ones extend back toward the start.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(emailAttachmentsAdapter);
        emailAttachmentsAdapter.registerAdapterDataObserver(new RVEmptyObserver(recyclerView, emptyView));

        //endregion

        if (TokenAttributes.getUserId(context) != 0) {
            // Roles are checked in order parent, student, then teacher or HOD. A user holding both
            // the parent and student roles gets refId 2.
            if (TokenAttributes.hasRole(context, Api.userRoles.EschoolParent)) {
                btnSenderType.setText(getResources().getString(R.string.parent));
                currentRefId = 2;
            } else if (TokenAttributes.hasRole(context, Api.userRoles.EschoolStudent)) {
                btnSenderType.setText(getResources().getString(R.string.student));
                currentRefId = 1;
            } else if (TokenAttributes.hasRole(context, Api.userRoles.Teachers) || TokenAttributes.hasRole(context, Api.userRoles.HODs)) {
                btnSenderType.setText(getResources().getString(R.string.employee));
                currentRefId = 3;
            }
            // Only a role that fixes the sender type locks the button; any other user picks it.
            btnSenderType.setEnabled(currentRefId == 0);
        } else {
            btnSenderType.setText(getResources().getString(R.string.contact_support_as));
        }

        btnSenderType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The ERP build offers one item, so which 0 maps to 3. Otherwise which 0 maps to 1
                // and which 1 maps to 2, following the array order.
                if(currentSoftwareId == Api.software.Erp_Android){
                    String [] ContactSupportAsArray = {
                            getResources().getString(R.string.employee)
                    };
                    new MaterialDialog.Builder(context).title(R.string.contact_support_as).items(ContactSupportAsArray).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            btnSenderType.setText(text);
                            switch (which) {
                                case 0:
                                    currentRefId = 3;
                                    break;
                            }
                            // Resets the button text to black, clearing the red set by a send
                            // attempt made without a sender type.
                            RefIdIsValid(true);
                        }
                    }).show();
                } else {
                    String [] ContactSupportAsArray = {
                            getResources().getString(R.string.student),
                            getResources().getString(R.string.parent)
                    };
                    new MaterialDialog.Builder(context).title(R.string.contact_support_as).items(ContactSupportAsArray).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            btnSenderType.setText(text);
                            switch (which) {
                                case 0:
                                    currentRefId = 1;
                                    break;
                                case 1:
                                    currentRefId = 2;
                                    break;
                            }
                            RefIdIsValid(true);
                        }
                    }).show();
                }
            }

        });

        btnSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each check goes into its own variable, so all three run even when an earlier one
                // fails.
                boolean phoneValid = EditTextValidation.isValid("number-phone", etPhone, context);
                boolean emailValid = EditTextValidation.isValid("email", etEmail, context);
                boolean nameValid = EditTextValidation.isValid("text-general", etName, context);
                boolean refIdValid = (currentRefId != 0);
                // Colours the sender button before the other checks, so a missing sender type is
                // flagged even when a field is also invalid.
                RefIdIsValid(refIdValid);

                if (phoneValid && emailValid && nameValid) {
                    // A null or empty HTML body shows the empty-message alert. When fields and
                    // body are fine but no sender type is set, nothing happens beyond the red
                    // button.
                    if (mEditor.getHtml() != null && !mEditor.getHtml().equals("")) {
                        if (refIdValid) {
                            sendSupportRequestEmail();
                        }
                    } else {
                        EmailEmptyError();
                    }
                }
            }
        });
    }

    private void RefIdIsValid(boolean valid) {

        if (valid) {
            btnSenderType.setTextColor(ContextCompat.getColor(context,R.color.black));
        } else {
            btnSenderType.setTextColor(ContextCompat.getColor(context,R.color.negative_color));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contact_support, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves as back; the item is still passed on to super.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void EmailEmptyError (){
        Alerts.ErrorEmailEmpty(context, clRootLayout);
    }

    public void sendSupportRequestEmail() {

        // Same rule as the sender dialog: the ERP id posts to the erp endpoint, any other id posts
        // to the eschool endpoint.
        String link = (currentSoftwareId == Api.software.Erp_Android)
                ? Api.erp_schoolWebsiteApi.SendSupportRequestEmailWithAttachmentAndRefId
                : Api.eschool_schoolWebsiteApi.SendSupportRequestEmailWithAttachmentAndRefId;
        Map <String, String> map = new HashMap<>();
        map.put("lang", Locale.getDefault().getLanguage());
        map.put("senderName", etName.getText().toString());
        map.put("senderEmail", etEmail.getText().toString());
        map.put("senderPhone", etPhone.getText().toString());
        map.put("senderMessage", mEditor.getHtml());
        // Formats the int as its decimal string, so refId 3 is sent as "3".
        map.put("refId", String.format("%s", currentRefId));
        map.put("softwareId", String.format("%s", currentSoftwareId));

        // Attachments go in one form field as a string of the form
        // {"Attachments":[{attachmentBase64String, attachmentFileNameExtension}, ...]}. With no
        // attachments it is {"Attachments":[]}. If building the JSON throws, the field is left out
        // and the request is still sent.
        try {
            JSONArray jsonAttachmentArray = new JSONArray();
            for (EmailAttachment attachment : this.attachmentList) {
                JSONObject jsonAttachment = new JSONObject();
                jsonAttachment.put("attachmentBase64String", attachment.attachmentBase64String);
                jsonAttachment.put("attachmentFileNameExtension", attachment.attachmentFileNameExtension);
                jsonAttachmentArray.put(jsonAttachment);
            }
            JSONObject postObject = new JSONObject();
            postObject.put("Attachments", jsonAttachmentArray);
            map.put("attachmentsJson", postObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(final JSONObject object) {
                // On success, confirming the dialog hides the keyboard and leaves the screen.
                new MaterialDialog.Builder(context)
                        .content(getResources().getString(R.string.email_sent))
                        .positiveText(R.string.ok)
                        .positiveColorRes(R.color.positive_color)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                Util.hideKeyboard(context, getCurrentFocus());
                                onBackPressed();
                            }
                        })
                        .build()
                        .show();
            }

            @Override
            public void onStatusFail(JSONObject object) {
                // A missing Status defaults to 100. Only -1 gets a specific alert here (no default
                // email configured); other failure statuses show nothing from this callback.
                int status = object.optInt("Status", 100);
                if (status == -1) {
                    Alerts.ErrorDefaultEmailNotSet(context, clRootLayout);
                }
            }
        }, Request.Method.POST, link, map, this, true, clRootLayout);
    }

    private void initEditorActions() {

        findViewById(R.id.action_insert_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowFilePicker();
            }
        });

        findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });

        findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });

        findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBold();
            }
        });

        findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setItalic();
            }
        });

        findViewById(R.id.action_strikethrough).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setStrikeThrough();
            }
        });

        findViewById(R.id.action_underline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setUnderline();
            }
        });

        findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignLeft();
            }
        });

        findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignCenter();
            }
        });

        findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignRight();
            }
        });

        findViewById(R.id.action_insert_bullets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBullets();
            }
        });

        findViewById(R.id.action_insert_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setNumbers();
            }
        });

    }

    @Override
    public void onFileSelection(@NonNull FileChooserDialog dialog, @NonNull File file) {

        // Two checks in turn. The new file alone must pass fileWithinAllowedSize, then the
        // existing attachments plus the new one must pass filesWithinAllowedSize. With three files
        // attached, a list of four goes to the second check, and failing either check shows the
        // same size-exceeded alert.
        if (FileUtil.fileWithinAllowedSize(file)) {
            EmailAttachment attachment = new EmailAttachment(file);
            // The list is rebuilt from attachmentList on every selection. No duplicate check is
            // made, so picking the same file twice adds it twice.
            List<File> allFiles = new ArrayList<File>();
            for (EmailAttachment ea : this.attachmentList) {
                allFiles.add(ea.file);
            }
            allFiles.add(attachment.file);
            if (FileUtil.filesWithinAllowedSize(allFiles)) {
                this.emailAttachmentsAdapter.add(attachment);
            } else {
                Alerts.ErrorAddingAttachment_SizeExceeded(context);
            }
        } else {
            Alerts.ErrorAddingAttachment_SizeExceeded(context);
        }

    }

    /**
     * Closing the chooser without a selection changes nothing.
     */
    @Override
    public void onFileChooserDismissed(@NonNull FileChooserDialog dialog) {

    }

    private void ShowFilePicker() {
        // The allowed-extensions request carries no parameters.
        Map<String, String> map = new HashMap<>();
        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject object) {
                JSONArray allowedExtensionsJson = object.optJSONArray("AllowedExtensions");
                ArrayList<Extension> allowedExtensions = Extension.fromJson(allowedExtensionsJson);
                // The chooser opens only after the server answers, so its filter is the server's
                // extension list; if the request fails, no chooser is shown.
                new FileChooserDialog.Builder(context)
                        .initialPath(Environment.getExternalStorageDirectory().getPath()) // changes initial path
                        .tag("optional-identifier")
                        .extensionsFilter(Extension.GetExtensionsArray(allowedExtensions))
                        .goUpLabel("...") // custom go up label
                        .show(getSupportFragmentManager()); // an AppCompatActivity which implements FileCallback
            }

            @Override
            public void onStatusFail(JSONObject object) {

                // Same rule as the send failure: a missing Status defaults to 100, and only -1
                // shows the loading-error alert.
                int status = object.optInt("Status", 100);
                if (status == -1) {
                    Alerts.ErrorLoadingData(context, clRootLayout);
                }

            }

        }, Request.Method.POST, GetAllowedFileExtensions, map, context, true, clRootLayout);
    }

}
