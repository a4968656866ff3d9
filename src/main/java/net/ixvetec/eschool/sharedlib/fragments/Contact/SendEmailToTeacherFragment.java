/*
 * Shows a screen where a parent or student writes a rich-text email to a teacher, with file
 * attachments. newInstance stores the teacher, student and title as strings, and onCreateView
 * restores them, builds a role-based subject and sets up the editor and the attachment list. The
 * insert-file button first asks the server for allowed extensions, then opens a file chooser.
 * Selected files arrive as EventPassSelectedFile events while the fragment is started and are
 * checked for size before being added through the adapter. Sending requires a non-empty body and
 * passes the teacher ID, subject, HTML and attachmentList to EmailManager.SendEmailToTeacher.
 */
package net.ixvetec.eschool.sharedlib.fragments.Contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;
import com.android.volley.Request;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.EmailAttachmentsAdapter;
import net.ixvetec.eschool.sharedlib.events.EventPassSelectedFile;
import net.ixvetec.eschool.sharedlib.models.EmailAttachment;
import net.ixvetec.eschool.sharedlib.models.Extension;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.models.Teacher;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.EmailManager;
import net.ixvetec.eschool.sharedlib.utils.FileUtil;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.RVEmptyObserver;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SendEmailToTeacherFragment extends Fragment implements FileChooserDialog.FileCallback {
	private Teacher teacher;
	private Student student;
	private RichEditor mEditor;
	private Context context;
	private String emailTitle;
	/**
	 * The same list object is given to EmailAttachmentsAdapter, so the adapter's add and remove
	 * change it and SendTeacherEmail sends it as it stands. Replacing the reference would split
	 * the list the user sees from the one that is sent.
	 */
	private List<EmailAttachment> attachmentList;
	private String subject;
	private EmailAttachmentsAdapter emailAttachmentsAdapter;
	private FrameLayout rootLayout;
	/**
	 * Read once when the class loads, and used as the URL for the allowed-extensions request in
	 * ShowFilePicker.
	 */
	private static String GetAllowedFileExtensions = Api.eschool_schoolWebsiteApi.GetAllowedFileExtensions;
	private Button btnSendEmail;

	@Override
	public void onStart() {
		super.onStart();
		// Registration in onStart is paired with unregistration in onStop, so events reach this
		// fragment only while it is started. EventBus rejects registering the same subscriber
		// twice, and this pairing keeps registration balanced.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		Util.hideKeyboard(context,getActivity().getCurrentFocus());
	}

	/**
	 * MAIN delivery runs this handler on the UI thread whatever thread posted the event, so the
	 * adapter and alerts can be touched directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventPassSelectedFile event){
		// There are two size checks. First the new file is checked on its own, then together with
		// every file already attached, so a file that passes alone can still be refused when the
		// total would exceed the limit.
		if(FileUtil.fileWithinAllowedSize(event.getObject())){

			EmailAttachment attachment = new EmailAttachment(event.getObject());

			// A separate list of File objects is built so the candidate can be tested in the total
			// without adding it to attachmentList before the check passes.
			List<File> fileList = new ArrayList<>();

			for (EmailAttachment file:attachmentList) {
				fileList.add(file.file);
			}

			fileList.add(attachment.file);

			if(FileUtil.filesWithinAllowedSize(fileList)){
				// attachmentList is shared with the adapter, so adding through the adapter is also
				// what SendTeacherEmail sends.
				emailAttachmentsAdapter.add(attachment);
			}else {
				Alerts.ErrorAddingAttachment_SizeExceeded(context);
			}

		}else{
			Alerts.ErrorAddingAttachment_SizeExceeded(context);
		}
	}

	public SendEmailToTeacherFragment() {
		// Required empty public constructor
	}


	/**
	 * The teacher and student are stored as Gson JSON and the title as a plain string, under the
	 * keys read back in onCreateView.
	 */
	public static SendEmailToTeacherFragment newInstance(Teacher teacher, Student student, String emailTitle) {
		Bundle arguments = new Bundle();

		arguments.putString("teacherJsonObject", new Gson().toJson(teacher));
		arguments.putString("studentJsonObject", new Gson().toJson(student));
		arguments.putString("email_title", emailTitle );

		SendEmailToTeacherFragment fragment = new SendEmailToTeacherFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getContext();
		CrashReporting.LogActivity(context);

		View view =  inflater.inflate(R.layout.fragment_send_email_to_teacher, container, false);

		RecyclerView rv_attachments = view.findViewById(R.id.rv_email_attachments);
		rootLayout = view.findViewById(R.id.email_teacher_root_layout);

		TextView subjectTv = view.findViewById(R.id.email_teacher_subject);
		btnSendEmail = view.findViewById(R.id.btn_send_email);
		TextView toTv = view.findViewById(R.id.email_teacher_name);
		TextView fromTv = view.findViewById(R.id.email_teacher_user_name);

		View emptyView = view.findViewById(R.id.empty_view);

		// The student is needed only to build the subject, and the teacher supplies the grade,
		// class, name and recipient ID.
		student = new Gson().fromJson(getArguments().getString("studentJsonObject","") , Student.class);
		teacher = new Gson().fromJson(getArguments().getString("teacherJsonObject","") , Teacher.class);
		emailTitle = getArguments().getString("email_title","");

		mEditor = view.findViewById(R.id.editor);
		mEditor.setPlaceholder(getResources().getString(R.string.hint_message));
		mEditor.setEditorHeight(20);
		mEditor.setEditorFontSize(14);
		mEditor.setPadding(10, 10, 10, 10);

		if(LocaleHelper.getLanguage(context).equals("ar")){
			mEditor.setAlignRight();
			mEditor.setTextDirection(View.TEXT_DIRECTION_RTL);
		}

		// The parent role is checked before the student role, so a user holding both gets the
		// parent prefix. For example, student "Sara", grade "5", class "B" and title "Homework"
		// give "<prefix> Sara (5-B) Homework".
		if(TokenAttributes.hasRole(context, Api.userRoles.EschoolParent)){
			subject = String.format("%s %s (%s-%s) %s",
					getResources().getString(R.string.message_from_parents_of_student),
					student.Student_Name, teacher.Grade_Name, teacher.Class_Name, emailTitle);
		}else if(TokenAttributes.hasRole(context, Api.userRoles.EschoolStudent)) {
			subject = String.format("%s %s (%s-%s) %s",
					getResources().getString(R.string.message_from_student),
					student.Student_Name, teacher.Grade_Name, teacher.Class_Name, emailTitle);
		}

		subjectTv.setText(subject);
		toTv.setText(teacher.Teacher_Name);
		fromTv.setText(TokenAttributes.getDisplayName(context));


		// A fresh list is made each time the view is created, so attachments do not carry over
		// when the view is rebuilt.
		attachmentList = new ArrayList<>();

		emailAttachmentsAdapter = new EmailAttachmentsAdapter(attachmentList);
		// RecyclerView refuses to change stable-id mode once an adapter has observers, so this
		// must come before setAdapter and the observer registration below.
		emailAttachmentsAdapter.setHasStableIds(true);
		RecyclerView.LayoutManager layoutManager;

		emailAttachmentsAdapter.setOnItemClickListener(new EmailAttachmentsAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The adapter position indexes attachmentList directly because both share one
				// list.
				IntentManager.OpenFile(context,attachmentList.get(position).file);
			}

			@Override
			public void onDeleteClick(View view, int position) {
				// Removing through the adapter also removes the item from attachmentList, so the
				// file is no longer sent.
				emailAttachmentsAdapter.remove(position);

			}
		});

		// The list is horizontal with reverseLayout set to true, so items are laid out starting
		// from the end edge instead of the start.
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
		rv_attachments.setLayoutManager(layoutManager);
		// Tells RecyclerView that adapter changes do not alter its own size, so adding or removing
		// attachments does not trigger a relayout of the parent.
		rv_attachments.setHasFixedSize(true);
		rv_attachments.setAdapter(emailAttachmentsAdapter);

		// Registered on the adapter so it receives every change notification from add and remove,
		// together with the list and emptyView.
		RVEmptyObserver observer = new RVEmptyObserver(rv_attachments, emptyView);
		emailAttachmentsAdapter.registerAdapterDataObserver(observer);


		btnSendEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null body and an empty string are both treated as an empty message. Either
				// case shows the empty-email alert instead of sending.
				if(mEditor.getHtml() != null){
					if(!mEditor.getHtml().equals("")){
						SendTeacherEmail();
					}else{
						EmailEmptyError();
					}
				}else{
					EmailEmptyError();
				}
			}
		});

		initEditorActions(view);



		return view;
	}

	private void EmailEmptyError() {
		Alerts.ErrorEmailEmpty(context,rootLayout);
	}

	/**
	 * Sends teacher.FK_Teacher_ID as the recipient, along with the role-based subject, the
	 * editor's HTML and the shared attachmentList as the user left it.
	 */
	private void SendTeacherEmail() {

		EmailManager.ResultCallback callback = new EmailManager.ResultCallback() {
			@Override
			public void onEmailSent() {
				// The reply can arrive after the fragment is detached, and the dialog needs
				// resources and the activity.
				if (!isAdded()) return;
				new MaterialDialog.Builder(context)
						.content(getResources().getString(R.string.email_sent))
						.positiveText(R.string.ok)
						.positiveColorRes(R.color.positive_color)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								Util.hideKeyboard(context,getActivity().getCurrentFocus());
								getActivity().onBackPressed();
							}
						}).build().show();
			}

			@Override
			public void onError(JSONObject response) {
				if (!isAdded()) return;
				// Network and parse failures were already shown by VolleyRequest (-500, -501); a
				// refusal from the server shows its message.
				int status = response.optInt("Status", 0);
				if (status > -500) Alerts.ErrorDialogFromResponse(context, response);
			}

		};

		EmailManager.SendEmailToTeacher(
				callback,
				teacher.FK_Teacher_ID,
				subject,
				mEditor.getHtml(),
				attachmentList,
				context
		);

	}


	/**
	 * Runs in two steps. It first POSTs an empty parameter map to the allowed-extensions endpoint,
	 * and only on success opens a FileChooserDialog filtered to the "AllowedExtensions" returned.
	 * If the request fails, no chooser is shown.
	 */
	private void ShowFilePicker(){

		HashMap<String, String> hashMap = new HashMap();

		VolleyRequest.VolleyCallback volleyCallback = new  VolleyRequest.VolleyCallback() {
			@Override
			public void onStatusSuccess(JSONObject response) {
				// The filter comes from the server on every call, so a change in the allowed list
				// applies the next time the picker opens.
				ArrayList<Extension> list = Extension.fromJson(response.optJSONArray("AllowedExtensions"));
				new FileChooserDialog.Builder(context)
						.initialPath(Environment.getExternalStorageDirectory().getPath()) // changes initial path, defaults to external storage directory
						.tag("optional-identifier")
						.extensionsFilter(Extension.GetExtensionsArray(list))
						.goUpLabel("...")
						.show(getFragmentManager());
			}

			@Override
			public void onStatusFail(JSONObject response) {
				// A missing Status defaults to 100, which falls to the silent default case. Only
				// -1 shows the load-error alert on rootLayout.
				int status = response.optInt("Status", 100);
				switch(status) {
					case -1:
						Alerts.ErrorLoadingData(context,rootLayout);
						break;
					default:
						break;
				}

			}
		};

		VolleyRequest.getJsonResponse(volleyCallback, Request.Method.POST, GetAllowedFileExtensions, hashMap, context, true, rootLayout);
	}

	@Override public void onFileSelection(@NonNull FileChooserDialog dialog, @NonNull File file) {
		// File selected
	}

	@Override public void onFileChooserDismissed(@NonNull FileChooserDialog dialog) {

		// List dismissed
	}

	/**
	 * Connects each toolbar button to one RichEditor call. Unlike the employee screen, insert-file
	 * is active here and starts ShowFilePicker.
	 */
	private void initEditorActions(View layout) {
		layout.findViewById(R.id.action_insert_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowFilePicker();
			}
		});
		layout.findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.undo();
			}
		});
		layout.findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.redo();
			}
		});
		layout.findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setBold();
			}
		});
		layout.findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setItalic();
			}
		});
		layout.findViewById(R.id.action_strikethrough).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setStrikeThrough();
			}
		});
		layout.findViewById(R.id.action_underline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setUnderline();
			}
		});
		layout.findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setAlignLeft();
			}
		});
		layout.findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setAlignCenter();
			}
		});
		layout.findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setAlignRight();
			}
		});
		layout.findViewById(R.id.action_insert_bullets).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setBullets();
			}
		});
		layout.findViewById(R.id.action_insert_numbers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setNumbers();
			}
		});
	}


}
