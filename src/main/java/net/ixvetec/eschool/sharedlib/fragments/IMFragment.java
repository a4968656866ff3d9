/*
 * A chat screen fragment that inflates a message list, a text field and send and photo buttons,
 * and takes a reference to the "messages" child of the Firebase Realtime Database root. The send
 * button is enabled only while the field holds non-whitespace text, and input is capped at
 * DEFAULT_MSG_LENGTH_LIMIT characters. The Teacher overload of newInstance packs the teacher's and
 * class's fields into the argument bundle.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Teacher;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;

public class IMFragment extends Fragment {
    Context context;

    private ListView mMessageListView;

    private ProgressBar mProgressBar;
    private EditText mMessageEditText;
    private Button mSendButton;
    private FirebaseDatabase mFirebaseDatabase;
    private DatabaseReference mMessagesDatabaseReference;
    private ImageButton mPhotoPickerButton;

    /**
     * The username onCreateView assigns to mUsername.
     */
    public static final String ANONYMOUS = "anonymous";
    /**
     * The character cap applied to the message field through a LengthFilter.
     */
    public static final int DEFAULT_MSG_LENGTH_LIMIT = 1000;
    private String mUsername;

    public static IMFragment newInstance() {
        return new IMFragment();
    }

    /**
     * Readers must use these exact keys: FK_Grade_ID is stored as "PK_Grade_ID", and
     * student_connected_name is stored as "Student_Name".
     */
    public static IMFragment newInstance(Teacher teacher) {
        Bundle args = new Bundle();
        args.putString("Teacher_Name", teacher.Teacher_Name);
        args.putInt("FK_Teacher_ID", teacher.FK_Teacher_ID);
        args.putString("Class_Name", teacher.Class_Name);
        args.putString("Grade_Name", teacher.Grade_Name);
        args.putString("Course_Name", teacher.Course_Name);
        args.putString("Subject_Name", teacher.Subject_Name);
        args.putInt("FK_Class_ID", teacher.FK_Class_ID);
        args.putInt("PK_Grade_ID", teacher.FK_Grade_ID);
        args.putString("Student_Name", teacher.student_connected_name);
        IMFragment fragment = new IMFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im, container, false);
        // Stores the context field and logs the screen in one expression.
        CrashReporting.LogActivity(context = getContext());

        mUsername = ANONYMOUS;

        mFirebaseDatabase = FirebaseDatabase.getInstance();
        // Points at the "messages" child directly under the database root.
        mMessagesDatabaseReference = mFirebaseDatabase.getReference().child("messages");

        mProgressBar = view.findViewById(R.id.progressBar);
        mMessageListView = view.findViewById(R.id.messageListView);
        mPhotoPickerButton = view.findViewById(R.id.photoPickerButton);
        mMessageEditText = view.findViewById(R.id.messageEditText);
        mSendButton = view.findViewById(R.id.sendButton);

        // Initialize progress bar
        mProgressBar.setVisibility(ProgressBar.INVISIBLE);

        mPhotoPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimming means input such as "   " keeps send disabled. The watcher runs only on
                // changes, so the button's state before any typing comes from the layout.
                if (charSequence.toString().trim().length() > 0) {
                    mSendButton.setEnabled(true);
                } else {
                    mSendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        // setFilters replaces any filters set in the layout; typed or pasted text beyond 1000
        // characters is cut off.
        mMessageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_MSG_LENGTH_LIMIT)});

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return view;
    }
}
