/*
 * Declares a fragment for emailing a parent. As written, it only stores the parent's PK_Parent_ID
 * under "userId" and the given user name under "userName" in its arguments, and it defines no
 * view.
 */
package net.ixvetec.eschool.sharedlib.fragments.Contact;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.ixvetec.eschool.sharedlib.models.Parent;

public class SendEmailToParentFragment extends Fragment {

	public SendEmailToParentFragment() {
		// Required empty public constructor
	}

	public static SendEmailToParentFragment newInstance(Parent parent, String userName) {
		Bundle arguments = new Bundle();

		arguments.putInt("userId", parent.PK_Parent_ID);
		arguments.putString("userName", userName);

		SendEmailToParentFragment fragment = new SendEmailToParentFragment();
		fragment.setArguments(arguments);
		return fragment;
	}


}
