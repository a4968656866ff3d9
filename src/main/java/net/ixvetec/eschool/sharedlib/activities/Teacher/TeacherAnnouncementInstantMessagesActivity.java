/*
 * Shows a teacher's announcement chat for one class and lets the teacher post text and attachments
 * to it. Pages of history are fetched through InstantMessagingHelper into the ChatKit adapter as
 * the user scrolls. A new message is sent through the helper and only appears when the SignalR
 * service echoes it back as an EventBus event; for attachments that echo is what starts the
 * upload. The SignalR service must be bound (mBound) before anything is sent, and binding,
 * unbinding and EventBus registration are tied to onStart and onStop. Failed own attachments can
 * be retried by tapping them, either from the original local file or from a fresh pick.
 */
package net.ixvetec.eschool.sharedlib.activities.Teacher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.IM.CustomIncomingMessageViewHolder;
import net.ixvetec.eschool.sharedlib.adapters.IM.CustomOutcomingMessageViewHolder;
import net.ixvetec.eschool.sharedlib.events.EventMyAttachmentStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventPassSelectedFile;
import net.ixvetec.eschool.sharedlib.events.EventSignalRBroadcastMessage;
import net.ixvetec.eschool.sharedlib.events.EventSignalRBroadmyowncastMessage;
import net.ixvetec.eschool.sharedlib.messaging.SignalRService;
import net.ixvetec.eschool.sharedlib.models.AttachmentDetails;
import net.ixvetec.eschool.sharedlib.models.CapturedImage;
import net.ixvetec.eschool.sharedlib.models.FileType;
import net.ixvetec.eschool.sharedlib.models.IMStatus;
import net.ixvetec.eschool.sharedlib.models.InstantMessage;
import net.ixvetec.eschool.sharedlib.models.Notification;
import net.ixvetec.eschool.sharedlib.models.SignalRMessage;
import net.ixvetec.eschool.sharedlib.models.SignalRStatus;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.AppBadgeManager;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.DownloadUtil;
import net.ixvetec.eschool.sharedlib.utils.FileUtil;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;
import net.ixvetec.eschool.sharedlib.utils.InstantMessagingHelper;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.NotificationsManager;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAnnouncementInstantMessagesActivity extends AppCompatActivity implements MessagesListAdapter.SelectionListener, MessagesListAdapter.OnLoadMoreListener, MessageInput.InputListener, FileChooserDialog.FileCallback {
    private SignalRService mService;
    /**
     * currentPageNumber is the next history page to request; it starts at 1 and only advances
     * after a successful load. teacherClassId comes from the launching intent and scopes every
     * request and status event.
     */
    private int selectionCount, senderId, currentPageNumber, parentTypeId, teacherClassId;
    /**
     * mBound is set only once the service connection reports connected, so a send is refused until
     * then. dataIsLoaded guards against overlapping page requests. messagesExist turns false after
     * an empty page, which stops further paging.
     */
    private boolean messageJustInserted, mBound, messagesExist, dataIsLoaded;
    private Context context;
    private IMStatus currentImStatus;
    private SignalRStatus signalRStatus;
    private Date lastLoadedDate;
    private TextView tvChatMessageIsDisabled;
    /**
     * Application context used to bind the service; onStop unbinds through this same context.
     */
    private Context mContext;
    private ArrayList<InstantMessage> messages;
    private MessagesListAdapter<InstantMessage> messagesAdapter;
    private MessagesList messagesList;
    private MessageInput input;
    private ProgressBar progressBar;
    private CoordinatorLayout clRootLayout;
    private LinearLayout llMessagesActions;
    /**
     * Non-zero while the teacher is replacing the attachment of an existing failed message. It
     * limits the gallery picker to one picture and sends the upload to that message instead of
     * creating a new one.
     */
    private int reuploadedAttachmentInstantMessageId;
    private long downloadID;
    /**
     * The camera result carries no path, so the target file path from IntentManager.captureImage
     * is kept here until onActivityResult.
     */
    private String mCurrentPhotoPath;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the locale chosen through LocaleHelper.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Replaces the incoming override with the base context's configuration, which carries the
        // LocaleHelper locale, and keeps only the incoming uiMode. AppCompat's night-mode override
        // therefore survives without undoing the locale.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * STARTING SIGNALR MESSAGING SERVICE
     */
    @Override
    public void onStart() {

        super.onStart();
        // Registers before binding so the events this activity subscribes to are delivered while
        // it is visible; onStop unregisters, so nothing arrives while it is stopped.
        EventBus.getDefault().register(this);
        if (!mBound) {
            mContext = getApplicationContext();
            // The bind is asynchronous: mBound stays false until onServiceConnected runs, and
            // sendIm and startUploadProcess check it.
            BindSignalRService();
        }
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (mBound) {
            // Must use the same context the bind used; mBound is cleared so the next onStart binds
            // again.
            mContext.unbindService(mConnection);
            mBound = false;
        }
        Util.hideKeyboard(context, this.getCurrentFocus());
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }
    //signalR

    private void BindSignalRService() {
        Intent intent = new Intent();
        intent.setClass(mContext, SignalRService.class);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRBroadcastMessage event) {
        // Broadcasts from other senders are shown as a system notification only; they are not
        // added to this conversation.
        SignalRMessage receivedMessage = event.getObject();
        Notification notification = Notification.DefaultIMNotification(receivedMessage);
        NotificationsManager.showNotification(context, notification);

    }

    /**
     * Define the connection with the service
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to Local Service, cast the IBinder and get Local Service instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            // The binder is cast to SignalRService.LocalBinder, so this connection only works for
            // a service in the same process.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };

    /**
     * END-SIGNALR MESSAGING SERVICE
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        CrashReporting.LogActivity(this);
        setContentView(R.layout.activity_teacher_announcement_instant_messages);
        signalRStatus = new SignalRStatus();
        // Starts as NotConnected, which makes onPrepareOptionsMenu show the invisible presence
        // icon.
        signalRStatus.connectionStatus = SignalRStatus.connectionStatuses.NotConnected;
        Toolbar actionBarToolbar = findViewById(R.id.toolbar);
        clRootLayout = findViewById(R.id.root_layout);
        progressBar = findViewById(R.id.chat_progress_bar);
        messagesList = findViewById(R.id.chat_messages_list);
        input = findViewById(R.id.input);
        tvChatMessageIsDisabled = findViewById(R.id.tvChatMessageIsDisabled);
        messageJustInserted = false;
        // Defaults to 0 when the extra is missing, and that value is then used for loading,
        // sending and filtering status events.
        teacherClassId = getIntent().getIntExtra("teacherClassId", 0);
        senderId = TokenAttributes.getUserId(context);
        currentPageNumber = 1;
        messagesExist = true;
        parentTypeId = 0;
        messages = new ArrayList<>();
        // The title is the localized announcement label joined with the class name from the
        // intent, for example "label: 5A".
        actionBarToolbar.setTitle(String.format("%s: %s", getResources().getString(R.string.new_announcement_for_class), getIntent().getStringExtra("className")));
        this.setSupportActionBar(actionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        llMessagesActions = findViewById(R.id.chat_messages_actions);
        LinearLayout llChatDeleteMessages = findViewById(R.id.chat_delete_messages);
        LinearLayout llChatCopyMessages = findViewById(R.id.chat_copy_messages);
        LinearLayout llChatShareMessages = findViewById(R.id.chat_share_messages);
        LinearLayout llChatUnselect = findViewById(R.id.chat_unselect);
        // Copy and share both format each selected message as its plain text only.
        llChatCopyMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagesAdapter.copySelectedMessagesText(context, new MessagesListAdapter.Formatter<InstantMessage>() {
                    @Override
                    public String format(InstantMessage message) {
                        return message.getText();
                    }
                }, false);
                Alerts.InfoMessagesCopied(context, null);
            }
        });
        llChatUnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagesAdapter.unselectAllItems();
            }
        });
        llChatShareMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.shareTextWithIntent(context, messagesAdapter.getSelectedMessagesText(
                        new MessagesListAdapter.Formatter<InstantMessage>() {
                            @Override
                            public String format(InstantMessage message) {
                                return message.getText();
                            }
                        }, false));
            }
        });
        llChatDeleteMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The paperclip button on the input starts the attachment flow through
        // ShowAttachmentPicker.
        input.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {
                // A new attachment is a new send, even after a re-upload whose pick was cancelled.
                reuploadedAttachmentInstantMessageId = 0;
                ShowAttachmentPicker();
            }
        });
        // Load messages when ready
        initAdapter();
        // Must follow initAdapter, because the load callback appends to messagesAdapter.
        GetInstantMessagesOfTeacherClass();
    }

    private void initAdapter() {
        MessagesListAdapter.HoldersConfig holdersConfig = new MessagesListAdapter.HoldersConfig();
        holdersConfig.setOutcoming(CustomOutcomingMessageViewHolder.class, R.layout.item_custom_outcoming_text_message);
        holdersConfig.setIncoming(CustomIncomingMessageViewHolder.class, R.layout.item_custom_incoming_text_message);
        // ChatKit compares each message's user id with this sender id string to choose the
        // outgoing or incoming custom holder. No image loader is supplied.
        messagesAdapter = new MessagesListAdapter<InstantMessage>(String.format("%s", senderId), holdersConfig, null);
        messagesAdapter.enableSelectionMode(this);
        messagesAdapter.setLoadMoreListener(this);
        input.setInputListener(this);
        messagesAdapter.setOnMessageClickListener(new MessagesListAdapter.OnMessageClickListener<InstantMessage>() {
            @Override
            public void onMessageClick(InstantMessage message) {
                // The three checks are independent: a finished image opens in the viewer, a
                // finished non-image file is downloaded, and an unfinished attachment of the
                // teacher's own message is retried.
                if (message.attachmentDetails != null) {
                    // 4713: uploaded status, 12: image file type
                    if (message.attachmentDetails.FileUploadStatusId == AttachmentDetails.UploadStatus.Done && message.attachmentDetails.FileTypeId == 12) {
                        FragmentsManager.ImageViewerFragment(getSupportFragmentManager(), message.AttachmentFullUrl());
                    }
                    if (message.attachmentDetails.FileUploadStatusId == AttachmentDetails.UploadStatus.Done && message.attachmentDetails.FileTypeId != 12) {
                        // The download id is stored in the field, and each new download overwrites
                        // it.
                        downloadID = DownloadUtil.DownloadFileFromUrl(context, message.AttachmentFullUrl());
                    }
                    if (message.attachmentDetails.FileUploadStatusId != AttachmentDetails.UploadStatus.Done && message.FK_Sender_ID == TokenAttributes.getUserId(context)) {
                        // FileDescriptionEn holds the local path the file was sent from (see
                        // sendAttachments), so an upload can be retried without picking the file
                        // again while that file still exists.
                        if (message.AttachmentLocalFile().exists()) {
                            message.SetAttachmentStatusToLoading(context);
                            messagesAdapter.update(message);
                            UploadInstantMessageAttachment(message.PK_Instant_Message_ID, message.attachmentDetails.FileDescriptionEn);
                        } else {
                            // The original file is gone, so the picker opens in re-upload mode and
                            // startUploadProcess later attaches the new file to this message.
                            reuploadedAttachmentInstantMessageId = message.PK_Instant_Message_ID;
                            ShowAttachmentPicker();
                        }
                    }
                }
            }
        });


        messagesList.setAdapter(messagesAdapter);
    }

    public void displayPicturePicker() {
        new MaterialDialog.Builder(context)
                .title(R.string.select_capture_mode)
                .items(R.array.capture_modes)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Index 0 opens the gallery picker and index 1 the camera, in the order of
                        // R.array.capture_modes.
                        switch (which) {
                            case 0:
                                FishBun.with(TeacherAnnouncementInstantMessagesActivity.this)
                                        .setImageAdapter(new GlideAdapter())
                                        .setActionBarColor(ContextCompat.getColor(context, R.color.colorPrimary), ContextCompat.getColor(context, R.color.colorPrimary), true)
                                        .setActionBarTitleColor(ContextCompat.getColor(context, R.color.white))
                                        .setAlbumSpanCount(1, 2)
                                        .setButtonInAlbumActivity(true)
                                        .setCamera(false)
                                        .exceptGif(true)
                                        .setReachLimitAutomaticClose(false)
                                        .setAllViewTitle(getResources().getString(R.string.all_photots))
                                        .setActionBarTitle(getResources().getString(R.string.select_pictures))
                                        .textOnNothingSelected(getResources().getString(R.string.no_picture_selected))
                                        .textOnImagesSelectionLimitReached(getResources().getString(R.string.cannot_select_more_pictures))
                                        .setMaxCount(reuploadedAttachmentInstantMessageId == 0 ? 50 : 1)
                                        .setMinCount(1)
                                        .setIsShowCount(false)
                                        .setIsUseDetailView(false)
                                        .setRequestCode(InstantMessagingHelper.PICTURE_PICKER_CODE)
                                        .startAlbum();
                                break;
                            case 1:
                                CapturedImage capturedImage = IntentManager.captureImage(context);
                                // A status of 1 with an intent means a target file was prepared;
                                // anything else shows a capture error and launches nothing.
                                if (capturedImage.status == 1 && capturedImage.intent != null) {
                                    mCurrentPhotoPath = capturedImage.photoPath;
                                    startActivityForResult(capturedImage.intent, InstantMessagingHelper.CAMERA_CODE);
                                } else
                                    Alerts.ErrorCapturingPicture(TeacherAnnouncementInstantMessagesActivity.this.context, null);
                                break;
                        }

                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored, so a cancelled pick leaves
        // reuploadedAttachmentInstantMessageId as it was.
        if (resultCode == RESULT_OK) {

            if (requestCode == InstantMessagingHelper.CAMERA_CODE) {
                List<String> images = new ArrayList<>();
                images.add(mCurrentPhotoPath);
                // The camera and the gallery both hand off to the previewer with the re-upload id,
                // and the previewer's result comes back as Image_PREVIEW_CODE.
                startActivityForResult(IntentManager.imagePreviewer(context, images, reuploadedAttachmentInstantMessageId), InstantMessagingHelper.Image_PREVIEW_CODE);

            } else if (requestCode == InstantMessagingHelper.PICTURE_PICKER_CODE && data != null) {
                ArrayList<Uri> imageUris = data.getParcelableArrayListExtra("intent_path");
                List<String> images = new ArrayList<>();
                for (Uri uri : imageUris) {
                    // Each content Uri is turned into a file path, because the previewer and the
                    // upload both work on paths.
                    images.add(FileUtil.getRealPathFromURI(context, uri));
                }
                startActivityForResult(IntentManager.imagePreviewer(context, images, reuploadedAttachmentInstantMessageId), InstantMessagingHelper.Image_PREVIEW_CODE);

            } else if (requestCode == InstantMessagingHelper.Image_PREVIEW_CODE && data != null) {
                // The previewer returns two parallel arrays, the image paths and one caption per
                // image, matched by index.
                List<String> tempFilesList = new ArrayList<>(Arrays.asList(data.getExtras().getStringArray("imagesPathsArray")));
                List<String> tempMessagesList = new ArrayList<>(Arrays.asList(data.getExtras().getStringArray("imagesMessagesArray")));
                startUploadProcess(tempFilesList, tempMessagesList);
            }
        }
    }

    public void sendAttachments(List<String> tempFilesList, List<String> tempMessagesList) {
        // i walks tempMessagesList in step with tempFilesList. It is incremented even for a file
        // that no longer exists, so later captions stay paired with their own files; missing files
        // are skipped.
        int i = 0;
        for (String uriPath : tempFilesList) {
            File ufile = new File(Uri.parse(uriPath).getPath());
            if (ufile.exists()) {
                JSONObject attachmentDetailsJSON = new JSONObject();
                try {
                    attachmentDetailsJSON.put("FileNameAndExtension", ufile.getName());
                    attachmentDetailsJSON.put("FileNameEn", ufile.getName());
                    attachmentDetailsJSON.put("FileNameAr", ufile.getName());
                    // The local path goes into the description fields. It comes back in the
                    // SignalR echo, and onEvent(EventSignalRBroadmyowncastMessage) uses it to
                    // upload the file.
                    attachmentDetailsJSON.put("FileDescriptionEn", uriPath);
                    attachmentDetailsJSON.put("FileDescriptionAr", uriPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each existing file is sent as its own message with its own caption.
                sendIm(tempMessagesList.get(i), attachmentDetailsJSON.toString());
            }
            i++;
        }
    }

    @Override
    public boolean onSubmit(CharSequence input) {

        // ChatKit clears the input field only when this returns true, so an unbound service keeps
        // the typed text.
        return sendIm(input.toString(), "");
    }

    public boolean sendIm(String im, String file) {
        int returnValue = 0;
        if (mBound) {
            // The message is not added to the list here. It appears when the server echoes it
            // through EventSignalRBroadmyowncastMessage. An empty file string means a text-only
            // message.
            InstantMessagingHelper.InsertTeacherClassInstantMessage(this.context, teacherClassId, im, file, parentTypeId);
            returnValue = 1;
        } else {
            Alerts.NotConnectedToChat(context);
        }
        return returnValue == 1;
    }

    public void GetInstantMessagesOfTeacherClass() {
        progressBar.setVisibility(View.VISIBLE);
        // Cleared for the whole request so onLoadMore cannot start a second one for the same page.
        dataIsLoaded = false;
        InstantMessagingHelper.GetInstantMessagesOfTeacherClass(new InstantMessagingHelper.UserInstantMessagesCallback() {
            @Override
            public void onSuccess(List<InstantMessage> loadedMessages, int recordsCount, boolean sendingAllowed, String disabledSendingMessage) {
                progressBar.setVisibility(View.GONE);
                // An empty page ends paging for good. A non-empty page is added to the end of the
                // list, which holds older messages because new ones are added to the start.
                if (loadedMessages.size() > 0) {
                    messages.addAll(loadedMessages);
                    messagesAdapter.addToEnd(loadedMessages, false);
                } else {
                    messagesExist = false;
                }
                // The page counter advances even after an empty page, but messagesExist already
                // blocks any further request.
                currentPageNumber++;
                dataIsLoaded = true;
                // The server decides whether the teacher may post. When sending is disabled, the
                // input is replaced by the server's explanation text.
                if (sendingAllowed) {
                    tvChatMessageIsDisabled.setVisibility(View.GONE);
                    input.setVisibility(View.VISIBLE);
                } else {
                    tvChatMessageIsDisabled.setText(disabledSendingMessage);
                    tvChatMessageIsDisabled.setVisibility(View.VISIBLE);
                    input.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(List<InstantMessage> loadedMessages) {
                progressBar.setVisibility(View.GONE);
                // dataIsLoaded is restored so scrolling can retry, and because currentPageNumber
                // was not incremented, the retry requests the same page.
                dataIsLoaded = true;
                Alerts.ErrorLoadingData(context, clRootLayout);
            }
        }, context, teacherClassId, currentPageNumber);

    }



    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        // ChatKit's page and count arguments are ignored; the activity's own page counter and
        // flags decide whether a request is made.
        if (dataIsLoaded && messagesExist)
            GetInstantMessagesOfTeacherClass();
    }

    @Override
    public void onSelectionChanged(int count) {
        // The copy, share, delete and unselect bar is shown only while at least one message is
        // selected.
        if (count > 0)
            llMessagesActions.setVisibility(View.VISIBLE);
        else
            llMessagesActions.setVisibility(View.GONE);
    }

    private void UploadInstantMessageAttachment(int instantMessageId, String filePath) {
        // The helper call runs on a background thread rather than the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                InstantMessagingHelper.UploadInstantMessageAttachment(TeacherAnnouncementInstantMessagesActivity.this.context, instantMessageId, teacherClassId, filePath);
            }
        });

    }

    private void ShowAttachmentPicker() {
        // The helper reports whether pictures or general files are allowed and calls back with the
        // allowed file types. In the error case no picker is shown.
        InstantMessagingHelper.GetAllowedTypes(new InstantMessagingHelper.AllowedModesAndTypesCallback() {
            @Override
            public void onPictureMode(List<String> extensionTypesOnly, List<FileType> allowedTypes) {
                displayPicturePicker();
            }

            @Override
            public void onSelectFileMode(List<String> extensionTypesOnly, List<FileType> allowedTypes) {

                // The file chooser starts at the external storage root and shows only the allowed
                // extensions; a pick returns through onFileSelection.
                new FileChooserDialog.Builder(Util.getActivity(context))
                        .initialPath(Environment.getExternalStorageDirectory().getPath())
                        .tag("optional-identifier")
                        .extensionsFilter(FileType.GetExtensionsArray(allowedTypes))
                        .goUpLabel("...")
                        .show(getSupportFragmentManager());
            }

            @Override
            public void onError(List<String> extensionTypesOnly, List<FileType> allowedTypes) {

            }
        }, context);
    }

    @Override
    public void onFileSelection(FileChooserDialog dialog, File file) {
        // The selected file is sent through EventBus to onEvent(EventPassSelectedFile), which runs
        // on the main thread while the activity is registered.
        EventBus.getDefault().post(new EventPassSelectedFile(file));
    }

    @Override
    public void onFileChooserDismissed(FileChooserDialog dialog) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_instant_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Util.hideKeyboard(context, this.getCurrentFocus());
            onBackPressed(); // close this activity and return to previous activity (if there is any)
        }

        // Returns false even after handling home, leaving the item unconsumed.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.action_presence) != null) {
            // The presence icon shows online only when signalRStatus reports Connected.
            menu.findItem(R.id.action_presence).setIcon(signalRStatus.connectionStatus == SignalRStatus.connectionStatuses.Connected ? android.R.drawable.presence_online : android.R.drawable.presence_invisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void startUploadProcess(final List<String> tempFilesList, final List<String> tempMessagesList) {
        // The mBound check and the message scan run on a background thread. UI updates are posted
        // back with runOnUiThread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (mBound) {
                    // A zero id means a new send. Otherwise only the first file is uploaded for
                    // the failed message, and the id is then cleared so the next pick is a new
                    // send.
                    if (reuploadedAttachmentInstantMessageId == 0) {
                        sendAttachments(tempFilesList, tempMessagesList);
                    } else {
                        for (final InstantMessage message : messages) {
                            // Every list entry with the matching id is marked as loading before
                            // the upload starts.
                            if (message.PK_Instant_Message_ID == reuploadedAttachmentInstantMessageId) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        message.SetAttachmentStatusToLoading(context);
                                        messagesAdapter.update(message);
                                    }
                                });
                            }
                        }
                        UploadInstantMessageAttachment(reuploadedAttachmentInstantMessageId, tempFilesList.get(0));
                        reuploadedAttachmentInstantMessageId = 0;
                    }

                } else {
                    // service not bound yet, retry shortly
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // While the service is not bound, the whole method is called again
                            // after 400 ms from the main thread, so a file picked right after
                            // launch is not lost. It keeps retrying until a bind completes.
                            startUploadProcess(tempFilesList, tempMessagesList);
                        }
                    }, 400);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPassSelectedFile event) {
        File file = event.getObject();
        // Files over the size allowed by FileUtil are rejected with an alert. Otherwise the file
        // is sent as one item whose caption is its file name.
        if (FileUtil.fileWithinAllowedSize(file)) {
            List<String> tempFilesList = new ArrayList<>();
            List<String> tempMessagesList = new ArrayList<>();
            tempFilesList.add(file.getPath());
            tempMessagesList.add(file.getName());
            startUploadProcess(tempFilesList, tempMessagesList);
        } else {
            Alerts.ErrorFileSizeTooLarge(context, null);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRBroadmyowncastMessage event) {
        final SignalRMessage receivedMessage = event.getObject();
        // This is the server's echo of a message this user sent, and this is the point where the
        // message joins the list. addToStart places it with the newest messages and scrolls to it.
        final InstantMessage im = receivedMessage.toOwnInstantMessage(context);
        messages.add(im);
        messagesAdapter.addToStart(im, true);
        // A new attachment's file is uploaded only now, once the message has an id, using the
        // local path stored in FileDescriptionEn by sendAttachments.
        if (im.attachmentDetails != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    InstantMessagingHelper.UploadInstantMessageAttachment(TeacherAnnouncementInstantMessagesActivity.this.context, im.PK_Instant_Message_ID, teacherClassId, im.attachmentDetails.FileDescriptionEn);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMyAttachmentStatusChanged event) {
        final SignalRMessage receivedMessage = event.getObject();
        // Status changes for other classes are ignored.
        if(receivedMessage.teacherClassId == teacherClassId){

            final InstantMessage im = receivedMessage.toOwnInstantMessage(context);
            // Every cached message with the same id gets the new attachment details and is
            // redrawn, which for example clears the loading state after an upload.
            for(InstantMessage message : messages){
                if(message.PK_Instant_Message_ID == im.PK_Instant_Message_ID){
                    message.attachmentDetails = im.attachmentDetails;
                    messagesAdapter.update(message);
                }
            }

        }
    }

}
