// Stand-in for ChatKit's MessageInput (not the library's code): a row with an attachment button, a text box and a send
// button. Callers use: the XML constructor, setInputListener (InputListener.onSubmit: true clears the box),
// setAttachmentsListener (AttachmentsListener.onAddAttachments), setTypingListener (TypingListener.onStartTyping on the
// first typed text, onStopTyping after 1.5 s without changes).
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {

    private static final long TYPING_STOP_DELAY = 1500;

    private final EditText messageInput;
    private final ImageButton messageSendButton;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;
    private boolean isTyping;

    private final Runnable typingStopped = new Runnable() {
        @Override
        public void run() {
            isTyping = false;
            if (typingListener != null) {
                typingListener.onStopTyping();
            }
        }
    };

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        // This button is always shown and none of ChatKit's XML attributes are read here, while
        // ChatKit hides the attachment button unless its showAttachmentButton attribute is set.
        ImageButton attachmentButton = new ImageButton(context);
        attachmentButton.setImageResource(android.R.drawable.ic_input_add);
        attachmentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentsListener != null) {
                    attachmentsListener.onAddAttachments();
                }
            }
        });

        messageInput = new EditText(context);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                messageSendButton.setEnabled(s.length() > 0);
                if (s.length() > 0 && !isTyping) {
                    isTyping = true;
                    if (typingListener != null) {
                        typingListener.onStartTyping();
                    }
                }
                if (isTyping) {
                    removeCallbacks(typingStopped);
                    postDelayed(typingStopped, TYPING_STOP_DELAY);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        messageSendButton = new ImageButton(context);
        messageSendButton.setImageResource(android.R.drawable.ic_menu_send);
        messageSendButton.setEnabled(false);
        messageSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputListener != null && inputListener.onSubmit(messageInput.getText())) {
                    messageInput.setText("");
                }
            }
        });

        addView(attachmentButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(messageSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }
}
