/*
 * A DialogFragment that keeps its message resource and progress style in its arguments and builds
 * a MaterialDialog from them in onCreateDialog. A fragment re-created by the manager therefore
 * rebuilds the same dialog.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Progress dialog kept by the fragment manager, so it survives rotation.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * The fragment manager needs this empty public constructor to re-create the fragment.
     */
    public ProgressDialogFragment() {
    }

    public static ProgressDialogFragment newInstance(@StringRes int messageId, boolean indeterminate, boolean cancelable) {
        Bundle arguments = new Bundle();
        arguments.putInt("messageId", messageId);
        arguments.putBoolean("indeterminate", indeterminate);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(arguments);
        // Cancelable is set on the fragment, not in the arguments.
        fragment.setCancelable(cancelable);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 100 is the maximum given for determinate progress.
        return new MaterialDialog.Builder(getActivity())
                .content(getArguments().getInt("messageId"))
                .progress(getArguments().getBoolean("indeterminate"), 100)
                .build();
    }
}
