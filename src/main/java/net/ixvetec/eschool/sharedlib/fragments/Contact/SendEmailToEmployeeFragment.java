/*
 * Shows a screen for writing and sending a rich-text email to one employee. newInstance stores the
 * employee as Gson JSON and the title as strings in the arguments. onCreateView reads them back,
 * fills the From, To and Subject labels, and sets up the editor and its toolbar. It then swaps the
 * progress bar for the main layout. Sending passes the employee ID, the subject and the editor's
 * HTML to EmailManager.SendEmailToTeacher with no attachments. The fields used by the send path
 * are set in onCreateView, so sending depends on the view having been created first.
 */
package net.ixvetec.eschool.sharedlib.fragments.Contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import jp.wasabeef.richeditor.RichEditor;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.EmailAttachment;
import net.ixvetec.eschool.sharedlib.models.Employee;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.EmailManager;
import net.ixvetec.eschool.sharedlib.utils.LocaleHelper;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.Util;

import org.json.JSONObject;

public class SendEmailToEmployeeFragment extends Fragment {
	/**
	 * Assigned in onCreateView and read later by onStop, the send callbacks and the dialogs, so it
	 * stays null until the view has been created.
	 */
	private Context context;
	private RichEditor mEditor;
	private Employee employee;
	private String emailSubject;

	/**
	 * Both values are stored as strings so they survive fragment recreation. The keys
	 * "employeeJsonObject" and "email_title" are read back in onCreateView and must match there.
	 */
	public static SendEmailToEmployeeFragment newInstance(Employee employee, String emailTitle) {
		Bundle arguments = new Bundle();
		arguments.putString("employeeJsonObject", new Gson().toJson(employee));
		arguments.putString("email_title", emailTitle );
		SendEmailToEmployeeFragment fragment = new SendEmailToEmployeeFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Hides the soft keyboard for whichever view has focus when the screen stops, so it does
		// not stay open over the previous screen.
		Util.hideKeyboard(context,getActivity().getCurrentFocus());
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

		View view = inflater.inflate(R.layout.fragment_send_email_to_employee, container, false);

		FrameLayout rootLayout = view.findViewById(R.id.email_root_layout);
		ProgressBar progressBar = view.findViewById(R.id.progress_bar);
		RelativeLayout mainLayout = view.findViewById(R.id.main_layout);

		TextView subjectTv = view.findViewById(R.id.email_subject);
		Button btnSendEmail = view.findViewById(R.id.btn_send_email);
		TextView toTv = view.findViewById(R.id.email_to_user);
		TextView fromTv = view.findViewById(R.id.email_from_user);

		// newInstance always sets this key, so the empty default is used only if the fragment is
		// built some other way.
		employee = new Gson().fromJson(getArguments().getString("employeeJsonObject","") , Employee.class);
		// getString with a default does not return null, so the subject is at worst an empty
		// string and is kept for both the label and the send call.
		emailSubject = String.format("%s", getArguments().getString("email_title",""));

		mEditor = view.findViewById(R.id.editor);
		mEditor.setPlaceholder(getResources().getString(R.string.hint_message));
		mEditor.setEditorHeight(200);
		mEditor.setEditorFontSize(14);
		mEditor.setPadding(10, 10, 10, 10);

		// For Arabic the editor is right-aligned and right-to-left so typing starts on the right.
		// Other languages keep the editor's default direction.
		if(LocaleHelper.getLanguage(context).equals("ar")){
			mEditor.setAlignRight();
			mEditor.setTextDirection(View.TEXT_DIRECTION_RTL);
		}

		fromTv.setText(TokenAttributes.getDisplayName(context));
		subjectTv.setText(emailSubject);
		toTv.setText(employee.Employee_Name);

		btnSendEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendEmployeeEmail();
			}
		});

		initEditorActions(view);

		// The main layout is revealed only after the employee, subject, editor and toolbar are in
		// place, so the send button cannot be pressed on a half-built screen.
		progressBar.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Builds the result callback, then sends PK_Employee_ID as the recipient, emailSubject as the
	 * subject and the editor's current HTML as the body, using an empty attachment set.
	 */
	public void SendEmployeeEmail() {
		EmailManager.ResultCallback callback = new EmailManager.ResultCallback() {
			@Override
			public void onEmailSent() {
				// The reply can arrive after the user has left the screen. Without this check,
				// getResources and getActivity would be used on a detached fragment.
				if (!isAdded()) return;
				new MaterialDialog.Builder(context)
						.content(getResources().getString(R.string.email_sent))
						.positiveText(R.string.ok)
						.positiveColorRes(R.color.positive_color)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								Util.hideKeyboard(context,getActivity().getCurrentFocus());
								// After the user confirms, the activity's back handling closes
								// this compose screen.
								getActivity().onBackPressed();
							}
						}).build().show();
			}

			@Override
			public void onError(JSONObject response) {
				if (!isAdded()) return;
				// Network and parse failures were already shown by VolleyRequest (-500, -501); a
				// refusal from the server shows its message.
				if (response.optInt("Status", 0) > -500) Alerts.ErrorDialogFromResponse(context, response);
			}

		};


		// The toolbar's insert-file button is hidden in this screen, which matches sending with no
		// attachments.
		EmailManager.SendEmailToTeacher(callback, employee.PK_Employee_ID, emailSubject, mEditor.getHtml(), EmailAttachment.emptyAttachments(), context);
	}


	/**
	 * Connects each toolbar button to one RichEditor call. The insert-file button is hidden rather
	 * than wired because this screen never sends attachments.
	 */
	private void initEditorActions(View layout) {
		layout.findViewById(R.id.action_insert_file).setVisibility(View.GONE);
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
