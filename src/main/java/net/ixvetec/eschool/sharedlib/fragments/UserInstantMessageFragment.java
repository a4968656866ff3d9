/*
 * Shows a one-to-one chat with one receiver within a teacher class: it pages in history, shows
 * live messages, typing and seen states, and sends text and file or picture attachments. The
 * receiver id, user name and class id come from fragment arguments, and incoming EventBus events
 * are matched against them. Sending and uploading wait for the bound chat service, which is bound
 * in onStart and released in onStop. An attachment goes picker, preview, startUploadProcess,
 * sendAttachments, sendIm; the upload itself starts when the server echoes the sender's own
 * message back. The shared field reuploadedAttachmentInstantMessageId switches that path between
 * sending new attachments and replacing the file of an existing message.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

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
import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.IM.CustomIncomingMessageViewHolder;
import net.ixvetec.eschool.sharedlib.adapters.IM.CustomOutcomingMessageViewHolder;
import net.ixvetec.eschool.sharedlib.events.EventAttachmentStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventMyAttachmentStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventPassSelectedFile;
import net.ixvetec.eschool.sharedlib.events.EventSignalRAllMessagesSeen;
import net.ixvetec.eschool.sharedlib.events.EventSignalRBroadcastMessage;
import net.ixvetec.eschool.sharedlib.events.EventSignalRBroadmyowncastMessage;
import net.ixvetec.eschool.sharedlib.events.EventSignalRMessageSeen;
import net.ixvetec.eschool.sharedlib.events.EventSignalRUserStartedTyping;
import net.ixvetec.eschool.sharedlib.events.EventSignalRUserStoppedTyping;
import net.ixvetec.eschool.sharedlib.messaging.SignalRService;
import net.ixvetec.eschool.sharedlib.models.AttachmentDetails;
import net.ixvetec.eschool.sharedlib.models.CapturedImage;
import net.ixvetec.eschool.sharedlib.models.FileType;
import net.ixvetec.eschool.sharedlib.models.InstantMessage;
import net.ixvetec.eschool.sharedlib.models.Notification;
import net.ixvetec.eschool.sharedlib.models.SignalRMessage;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.DownloadUtil;
import net.ixvetec.eschool.sharedlib.utils.FileUtil;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;
import net.ixvetec.eschool.sharedlib.utils.InstantMessagingHelper;
import net.ixvetec.eschool.sharedlib.utils.IntentManager;
import net.ixvetec.eschool.sharedlib.utils.NotificationsManager;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's selection and load-more callbacks and the input's submit callback, so
 * the chat list and the input box both report back to this fragment.
 */
public class UserInstantMessageFragment extends Fragment implements MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener,
        MessageInput.InputListener{
    /**
     * Id of the other participant, read from the "userId" argument; incoming broadcasts, typing
     * events and the all-seen event are matched against it.
     */
    private int receiverId;
    /**
     * The signed-in user's id from the token; its string form is given to the adapter so it can
     * tell outgoing messages from incoming ones.
     */
    private int senderId;
    /**
     * Camera output path, kept between starting the camera and handling its result, because the
     * result intent is not read for it.
     */
    private String mCurrentPhotoPath;
    /**
     * Next history page to request; starts at 1 and goes up only after a successful load, so a
     * failed page is asked for again.
     */
    private int currentPageNumber;
    /**
     * Local copy of the shown messages; the status and seen handlers search it by message id and
     * pass the same instance back to the adapter to redraw it.
     */
    private ArrayList<InstantMessage> messages;
    /**
     * False while a page request is running; onLoadMore checks it so scrolling cannot start a
     * second request for the same page.
     */
    private boolean dataIsLoaded;
    private Context context;
    /**
     * Context taken in onStart and used for both bindService and unbindService, so the unbind goes
     * to the same context that made the binding.
     */
    private Context mContext;
    /**
     * Set to false once a page comes back empty, which stops all further paging for this view.
     */
    private boolean messagesExist;
    private TextView tvTypingIndicator;
    private LinearLayout llTypingIndicator;
    private LinearLayout llMessagesActions;
    private String receiverUserName;
    private FrameLayout flRootLayout;
    /**
     * True from onServiceConnected until onStop or onServiceDisconnected; sending, typing signals
     * and uploads are each gated on it.
     */
    private boolean mBound = false;
    private ProgressBar progressBar;
    private MessagesList messagesList;
    private MessageInput input;
    private MessagesListAdapter<InstantMessage> messagesAdapter;
    /**
     * Id of an existing message whose attachment is being picked again, or 0 when new attachments
     * are being sent; it sets the picker limit and picks the branch in startUploadProcess.
     */
    private int reuploadedAttachmentInstantMessageId;
    private int teacherClassId;
    /**
     * Set when the binding completes and used only after checking mBound.
     */
    private SignalRService mService;
    /**
     * Id returned for the last download started by tapping a non-image attachment.
     */
    private long downloadID;
    private TextView tvChatMessageIsDisabled;

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only while the fragment is started; the matching unregister in onStop
        // keeps registration balanced across start and stop cycles.
        EventBus.getDefault().register(this);
        // Binding is asynchronous: mBound becomes true only in onServiceConnected, so a send right
        // after start can still be refused.
        if (!mBound) {
            mContext = getContext();
            BindSignalRService();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Unbinding depends on mBound, so it runs only if onServiceConnected has already run for
        // this binding.
        if(mBound){
            mContext.unbindService(mConnection);
            mBound = false;
        }
        // Closes the soft keyboard for whatever view has focus as the chat leaves the screen.
        Util.hideKeyboard(context, getActivity().getCurrentFocus());
    }

    private void BindSignalRService() {
        Intent intent = new Intent();
        intent.setClass(mContext, SignalRService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so the chat works without the
        // service being started first.
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the service's local binder type to reach the service object
            // directly.
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the flag makes later sends show the not-connected alert and makes uploads
            // retry until the service comes back.
            mBound = false;
        }
    };

    public UserInstantMessageFragment() {
        // Required empty public constructor
    }

    /**
     * The argument keys written here must match the ones read back in onCreateView.
     */
    public static UserInstantMessageFragment newInstance(int receiverUserId, String receiverUserName, int teacherClassId) {
        Bundle args = new Bundle();
        args.putInt("userId", receiverUserId);
        args.putString("userName", receiverUserName);
        args.putInt("teacherClassId", teacherClassId);
        UserInstantMessageFragment fragment = new UserInstantMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so download completions are still seen
        // while the fragment is stopped.
        getContext().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(onDownloadComplete);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Saved for the click listeners, callbacks and event handlers, which all run after this
        // method returns.
        context = getContext();
        CrashReporting.LogActivity(context);
        View view = inflater.inflate(R.layout.fragment_user_instant_message, container, false);
        flRootLayout = view.findViewById(R.id.root_layout);
        progressBar = view.findViewById(R.id.chat_progress_bar);
        messagesList = view.findViewById(R.id.chat_messages_list);
        input = view.findViewById(R.id.input);
        tvChatMessageIsDisabled = view.findViewById(R.id.tvChatMessageIsDisabled);
        // The list is rebuilt with each new view, so it holds the same messages as the adapter
        // created below.
        messages = new ArrayList<>();
        receiverId = getArguments().getInt("userId");
        teacherClassId = getArguments().getInt("teacherClassId");
        receiverUserName = getArguments().getString("userName");
        senderId = TokenAttributes.getUserId(context);
        // Resets the paging and re-upload state so a recreated view loads history again from page
        // 1.
        reuploadedAttachmentInstantMessageId = 0;
        currentPageNumber = 1;
        messagesExist = true;
        llTypingIndicator = view.findViewById(R.id.chat_messages_typing_indicator_layout);
        tvTypingIndicator = view.findViewById(R.id.chat_messages_typing_indicator_text);
        llMessagesActions = view.findViewById(R.id.chat_messages_actions);
        LinearLayout llDeleteMessages = view.findViewById(R.id.chat_delete_messages);
        LinearLayout llCopyMessages = view.findViewById(R.id.chat_copy_messages);
        LinearLayout llShareMessages = view.findViewById(R.id.chat_share_messages);
        LinearLayout llUnselect = view.findViewById(R.id.chat_unselect);

        // Copies the text of each selected message to the clipboard and then confirms with an
        // alert.
        llCopyMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messagesAdapter.copySelectedMessagesText(context, new MessagesListAdapter.Formatter<InstantMessage>() {
                    @Override
                    public String format(InstantMessage instantMessage) {
                        return instantMessage.getText();
                    }
                }, false);
                Alerts.InfoMessagesCopied(context, null);
            }
        });

        llUnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messagesAdapter.unselectAllItems();
            }
        });

        // Joins the selected messages' text with the same formatter as copy and hands it to a
        // share intent.
        llShareMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentManager.shareTextWithIntent(context,
                        messagesAdapter.getSelectedMessagesText(new MessagesListAdapter.Formatter<InstantMessage>() {
                            @Override
                            public String format(InstantMessage instantMessage) {
                                return instantMessage.getText();
                            }
                        }, false));
            }
        });

        llDeleteMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        input.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {
                // The button starts new attachments, also after a re-upload whose picker was cancelled.
                reuploadedAttachmentInstantMessageId = 0;
                ShowAttachmentPicker();
            }
        });

        input.setTypingListener(new MessageInput.TypingListener() {
            @Override
            public void onStartTyping() {
                // As with sending, typing is passed on only once the chat service is bound.
                if (mBound) mService.userStartedTyping(senderId, receiverId);
            }

            @Override
            public void onStopTyping() {
                if (mBound) mService.userStoppedTyping(senderId, receiverId);
            }
        });

        // The adapter must exist before GetUserMessages, because the load callback adds its page
        // to messagesAdapter.
        initAdapter();

        // CHECK USER STATUS AND HIS DEVICE ASSOCIATION
        InstantMessagingHelper.CheckUserHasActiveSmartDevice(context, receiverId, receiverUserName);

        // Loads page 1; later pages come from onLoadMore as the list is scrolled.
        GetUserMessages();
        return view;
    }

    /**
     * Wires custom incoming and outgoing view holders into the adapter and attaches it to the
     * list.
     */
    private void initAdapter() {
        MessagesListAdapter.HoldersConfig holdersConfig = new MessagesListAdapter.HoldersConfig();
        holdersConfig.setOutcoming(CustomOutcomingMessageViewHolder.class, R.layout.item_custom_outcoming_text_message);
        holdersConfig.setIncoming(CustomIncomingMessageViewHolder.class, R.layout.item_custom_incoming_text_message);

        // The sender id as a string is the adapter's own-user id, which decides whether a message
        // uses the outgoing or incoming holder.
        messagesAdapter = new MessagesListAdapter<InstantMessage>(String.format("%s", senderId), holdersConfig, null);
        messagesAdapter.enableSelectionMode(UserInstantMessageFragment.this);
        messagesAdapter.setLoadMoreListener(UserInstantMessageFragment.this);
        input.setInputListener(this);
        // A tap on an attachment either opens it or retries its upload. Example: a finished upload
        // of type 12 opens the image viewer, a finished upload of any other type is downloaded,
        // and an unfinished upload sent by this user is retried.
        messagesAdapter.setOnMessageClickListener(new MessagesListAdapter.OnMessageClickListener<InstantMessage>() {
            @Override
            public void onMessageClick(InstantMessage message) {
                if (message.attachmentDetails == null) return;
                // 12: image file type
                if (message.attachmentDetails.FileUploadStatusId == AttachmentDetails.UploadStatus.Done && message.attachmentDetails.FileTypeId == 12) {
                    FragmentsManager.ImageViewerFragment(getFragmentManager(), message.AttachmentFullUrl());
                }
                if (message.attachmentDetails.FileUploadStatusId == AttachmentDetails.UploadStatus.Done && message.attachmentDetails.FileTypeId != 12) {
                    downloadID = DownloadUtil.DownloadFileFromUrl(context, message.AttachmentFullUrl());
                }
                // Retrying is offered only for the current user's own messages, because only the
                // sender holds the local file.
                if (message.attachmentDetails.FileUploadStatusId != AttachmentDetails.UploadStatus.Done && message.FK_Sender_ID == TokenAttributes.getUserId(context)) {
                    // If the original file is still on the device it is re-uploaded at once;
                    // otherwise the message id is saved and the picker is shown so the user can
                    // choose a new file.
                    if (message.AttachmentLocalFile().exists()) {
                        message.SetAttachmentStatusToLoading(context);
                        messagesAdapter.update(message);
                        UploadInstantMessageAttachment(message.PK_Instant_Message_ID, message.attachmentDetails.FileDescriptionEn);
                    } else {
                        reuploadedAttachmentInstantMessageId = message.PK_Instant_Message_ID;
                        ShowAttachmentPicker();
                    }
                }
            }
        });
        messagesList.setAdapter(messagesAdapter);
    }

    // region Attachment Picker
    public void displayPicturePicker(){
        new MaterialDialog.Builder(context)
                .title(R.string.select_capture_mode)
                .items(R.array.capture_modes)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which){
                            case 0: // Selection mode
                                // Opens the gallery picker; new messages allow up to 50 pictures,
                                // while a re-upload allows only 1 because just the first path is
                                // used for it.
                                FishBun.with(UserInstantMessageFragment.this)
                                        .setImageAdapter(new GlideAdapter())
                                        .setActionBarColor(ContextCompat.getColor(context, R.color.colorPrimary)
                                                , ContextCompat.getColor(context, R.color.colorPrimary), true)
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
                            case 1: // Capture Mode
                                CapturedImage capturedImage = IntentManager.captureImage(context);
                                // The camera is launched only when a photo file and intent were
                                // both prepared; otherwise an error alert is shown.
                                if(capturedImage.status == 1 && capturedImage.intent != null){
                                    mCurrentPhotoPath = capturedImage.photoPath;
                                    startActivityForResult(capturedImage.intent, InstantMessagingHelper.CAMERA_CODE);
                                }
                                else{
                                    Alerts.ErrorCapturingPicture(context, null);
                                }
                                break;
                        }
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results chain together: the camera or gallery result opens the previewer, and the
        // previewer's result starts the upload. The re-upload id is passed to the previewer at
        // each step.
        if (resultCode == Activity.RESULT_OK){
            if(requestCode == InstantMessagingHelper.CAMERA_CODE){
                List<String> pickedImages = new ArrayList<>();
                pickedImages.add(mCurrentPhotoPath);
                startActivityForResult(IntentManager.imagePreviewer(context, pickedImages, reuploadedAttachmentInstantMessageId), InstantMessagingHelper.Image_PREVIEW_CODE);
            }

            if(requestCode == InstantMessagingHelper.PICTURE_PICKER_CODE && data != null){
                // The gallery picker returns content Uris under this key; each is turned into a
                // file path below.
                ArrayList<Uri> pickedImagesUri = data.getParcelableArrayListExtra("intent_path");
                List<String> pickedImages = new ArrayList<>();
                for (Uri imageUri:pickedImagesUri) {
                    pickedImages.add(FileUtil.getRealPathFromURI(context, imageUri));
                }
                startActivityForResult(IntentManager.imagePreviewer(context, pickedImages, reuploadedAttachmentInstantMessageId), InstantMessagingHelper.Image_PREVIEW_CODE);
            }

            if(requestCode == InstantMessagingHelper.Image_PREVIEW_CODE && data != null){
                // The previewer returns paths and captions as two parallel arrays, the caption at
                // index i belonging to the image at index i.
                List<String> modifiedImages = new ArrayList<>(Arrays.asList(data.getExtras().getStringArray("imagesPathsArray")));
                List<String> modifiedImageMessages = new ArrayList<>(Arrays.asList(data.getExtras().getStringArray("imagesMessagesArray")));
                startUploadProcess(modifiedImages, modifiedImageMessages);
            }
        }
    }

    /**
     * Sends one chat message per existing file, with its caption and a JSON attachment
     * description. The counter goes up even for skipped files so captions stay paired: for images
     * [a, b, c] with b missing, a gets caption 0 and c gets caption 2.
     */
    public void sendAttachments(List<String> uploadedImages, List<String> captions){
        int count = 0;
        for (String image:uploadedImages) {
            // Parsing as a Uri and taking its path accepts both plain paths and file: Uris.
            File imageFile = new File(Uri.parse(image).getPath());
            if(imageFile.exists()){
                String messageToBeSent = captions.get(count);
                JSONObject attachment = new JSONObject();
                try {
                    attachment.put("FileNameAndExtension", imageFile.getName());
                    attachment.put("FileNameEn", imageFile.getName());
                    attachment.put("FileNameAr", imageFile.getName());
                    // The full local path is stored in the description, and the own-message
                    // handler later reads FileDescriptionEn to know which file to upload.
                    attachment.put("FileDescriptionEn", image);
                    attachment.put("FileDescriptionAr", image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sends through sendIm, so a file is dropped with an alert if the service is no
                // longer bound.
                sendIm(messageToBeSent, attachment.toString());
            }
            count++;
        }
    }
    // endregion

    @Override
    public boolean onSubmit(CharSequence input) {
        // Text-only submit: the attachment is an empty string, and the result is false when the
        // service is not bound.
        return sendIm(input.toString(), "");
    }

    /**
     * The message is inserted through the helper, not shown here; it enters the list when the
     * own-message broadcast comes back.
     */
    public boolean sendIm(String input, String attachment){
        if(mBound) {
            InstantMessagingHelper.InsertInstantMessage(context, receiverId, teacherClassId, input, attachment);
            return true;
        }
        else {
            Alerts.NotConnectedToChat(context);
            return false;
        }
    }

    /**
     * Requests the page held in currentPageNumber and appends it on success; the same method
     * serves the first load and each load-more.
     */
    public void GetUserMessages(){
        progressBar.setVisibility(View.VISIBLE);
        dataIsLoaded = false;
        InstantMessagingHelper.GetUserInstantMessages(new InstantMessagingHelper.UserInstantMessagesCallback() {
            @Override
            public void onSuccess(List<InstantMessage> instantMessages, int pagesCount, boolean isChatEnabledRightNow, String chatEnablingMessage) {
                progressBar.setVisibility(View.GONE);
                // An empty page marks the history as exhausted, which blocks later onLoadMore
                // calls.
                if(instantMessages.size() > 0) {
                    messages.addAll(instantMessages);
                    // History pages are added at the end of the adapter, while live messages go to
                    // the start with addToStart.
                    messagesAdapter.addToEnd(instantMessages, false);
                }
                else {
                    messagesExist = false;
                }
                // Checked before the increment below, so messages are marked seen only once, on
                // the first page load.
                if(currentPageNumber == 1) {
                    InstantMessagingHelper.MarkMessagesSeen(context, receiverId);
                }
                currentPageNumber++;
                dataIsLoaded = true;

                // Each page response also says whether the chat is open right now; when it is
                // closed the input is hidden and the server's message is shown in its place.
                if(isChatEnabledRightNow){
                    tvChatMessageIsDisabled.setVisibility(View.GONE);
                    input.setVisibility(View.VISIBLE);
                }
                else {
                    tvChatMessageIsDisabled.setText(chatEnablingMessage);
                    tvChatMessageIsDisabled.setVisibility(View.VISIBLE);
                    input.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(List<InstantMessage> instantMessages) {
                // The page number is not increased and dataIsLoaded turns true again, so the next
                // scroll retries the same page.
                progressBar.setVisibility(View.GONE);
                dataIsLoaded = true;
                Alerts.ErrorLoadingData(context, null);
            }
        }, context, receiverId, currentPageNumber, teacherClassId);
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        if(dataIsLoaded && messagesExist) {
            GetUserMessages();
        }
    }

    /**
     * Shows the copy, share, delete and unselect bar while at least one message is selected.
     */
    @Override
    public void onSelectionChanged(int count) {
        if(count > 0) {
            llMessagesActions.setVisibility(View.VISIBLE);
        } else {
            llMessagesActions.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the helper's upload on a background thread, so the network call stays off the UI
     * thread.
     */
    private void UploadInstantMessageAttachment(final int instantMessageId, final String filePath) {
        // Uploads the attachment file in the background
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                InstantMessagingHelper.UploadInstantMessageAttachment(context, instantMessageId, teacherClassId, filePath);
            }
        });
    }

    /**
     * The helper reports which attachment mode is allowed, and the matching picker is opened: the
     * picture dialog or a file chooser limited to the allowed extensions.
     */
    private void ShowAttachmentPicker(){
        InstantMessagingHelper.GetAllowedTypes(new InstantMessagingHelper.AllowedModesAndTypesCallback() {
            @Override
            public void onPictureMode(List<String> fileTypesLabels, List<FileType> fileTypes) {
                displayPicturePicker();
            }

            @Override
            public void onSelectFileMode(List<String> fileTypesLabels, List<FileType> fileTypes) {
                // Opens at external storage and shows only files whose extensions match the
                // allowed file types.
                new FileChooserDialog.Builder(Util.getActivity(context))
                        .initialPath(Environment.getExternalStorageDirectory().getPath())
                        .tag("optional-identifier")
                        .extensionsFilter(FileType.GetExtensionsArray(fileTypes))
                        .goUpLabel("...")
                        .show(getFragmentManager());
            }

            @Override
            public void onError(List<String> fileTypesLabels, List<FileType> fileTypes) {

            }
        }, context);
    }
    /**
     * Runs on a background thread. When bound, it either sends new attachments or re-uploads one
     * existing message's file; when not bound, it schedules itself again on the main looper and
     * keeps doing so until the service is bound.
     */
    public void startUploadProcess(final List<String> tempFilesList, final List<String> tempMessagesList) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if(mBound){
                    if(reuploadedAttachmentInstantMessageId == 0) {
                        sendAttachments(tempFilesList, tempMessagesList);
                    }
                    else{
                        // Runs on the background thread, so the status change and redraw for the
                        // matching message are posted to the UI thread.
                        for (final InstantMessage message :
                                messages) {
                            if(message.PK_Instant_Message_ID == reuploadedAttachmentInstantMessageId){
                                Runnable mAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        message.SetAttachmentStatusToLoading(context);
                                        messagesAdapter.update(message);
                                    }
                                };
                                getActivity().runOnUiThread(mAction);
                            }
                        }
                        // Only the first picked path is used for a re-upload; the id is then reset
                        // so the next pick counts as new attachments.
                        UploadInstantMessageAttachment(reuploadedAttachmentInstantMessageId, tempFilesList.get(0));
                        reuploadedAttachmentInstantMessageId = 0;
                    }
                }
                else{
                    // Not bound to the chat service yet, retry shortly
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startUploadProcess(tempFilesList, tempMessagesList);
                        }
                    }, 400L);
                }
            }
        });
    }

    // region Event Handlers
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPassSelectedFile eventPassSelectedFile) {
        File selectedFile = eventPassSelectedFile.getObject();
        if(FileUtil.fileWithinAllowedSize(selectedFile)) {
            List<String> filePathsArray = new ArrayList<>();
            List<String> messagesArray = new ArrayList<>();
            filePathsArray.add(selectedFile.getPath());
            // The file name is used as the caption, since this path has no caption step.
            messagesArray.add(selectedFile.getName());
            startUploadProcess(filePathsArray, messagesArray);
        }
        else{
            Alerts.ErrorFileSizeTooLarge(context, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRBroadcastMessage eventSignalRBroadcastMessage) {
        SignalRMessage signalRMessage = eventSignalRBroadcastMessage.getObject();
        if(signalRMessage.senderId == receiverId){
            InstantMessage receivedMessage = signalRMessage.toOthersInstantMessage(context);
            messages.add(receivedMessage);
            messagesAdapter.addToStart(receivedMessage, true);
            InstantMessagingHelper.MarkMessageSeen(context, signalRMessage.PK_Instant_Message_ID);
        }
        else {
            NotificationsManager.showNotification(context, Notification.DefaultIMNotification(signalRMessage));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventAttachmentStatusChanged eventSignalRAttachmentStatusChanged) {
        SignalRMessage signalRMessage = eventSignalRAttachmentStatusChanged.getObject();
        if(signalRMessage.senderId == receiverId){
            InstantMessage receivedMessage = signalRMessage.toOthersInstantMessage(context);
            if(receivedMessage.attachmentDetails != null){
                for (InstantMessage message : messages) {
                    if(message.PK_Instant_Message_ID == receivedMessage.PK_Instant_Message_ID) {
                        message.attachmentDetails = receivedMessage.attachmentDetails;
                        messagesAdapter.update(message);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRBroadmyowncastMessage eventSignalRBroadmyowncastMessage) {
        SignalRMessage signalRMessage = eventSignalRBroadmyowncastMessage.getObject();
        if(signalRMessage.recieverId == receiverId){
            InstantMessage selfMessage = signalRMessage.toOwnInstantMessage(context);
            messages.add(selfMessage);
            messagesAdapter.addToStart(selfMessage, true);
            if(selfMessage.attachmentDetails != null){
                UploadInstantMessageAttachment(selfMessage.PK_Instant_Message_ID, selfMessage.attachmentDetails.FileDescriptionEn);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMyAttachmentStatusChanged eventMyAttachmentStatusChanged) {
        SignalRMessage signalRMessage = eventMyAttachmentStatusChanged.getObject();
        if(signalRMessage.teacherClassId == teacherClassId){
            InstantMessage receivedMessage = signalRMessage.toOwnInstantMessage(context);
            for (InstantMessage message : messages) {
                if(message.PK_Instant_Message_ID == receivedMessage.PK_Instant_Message_ID) {
                    message.attachmentDetails = receivedMessage.attachmentDetails;
                    messagesAdapter.update(message);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRMessageSeen eventSignalRMessageSeen) {
        SignalRMessage signalRMessage = eventSignalRMessageSeen.getObject();
        InstantMessage im = signalRMessage.toOwnInstantMessage(context);
        for (InstantMessage message : messages) {
            if(message.PK_Instant_Message_ID == im.PK_Instant_Message_ID) {
                message.Is_Seen = true;
                messagesAdapter.update(message);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRAllMessagesSeen eventSignalRAllMessagesSeen) {
        if(eventSignalRAllMessagesSeen.getReceiverId() == receiverId) {
            for (InstantMessage message :
                    messages) {
                message.Is_Seen = true;
                messagesAdapter.update(message);
            }
            messagesAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRUserStartedTyping eventSignalRUserStartedTyping) {
        if(eventSignalRUserStartedTyping.getSenderUserId() == receiverId) {
            llTypingIndicator.setVisibility(View.VISIBLE);
            tvTypingIndicator.setText(String.format("%s %s", receiverUserName, getResources().getString(R.string.is_typing)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRUserStoppedTyping eventSignalRUserStoppedTyping) {
        if(eventSignalRUserStoppedTyping.getSenderUserId() == receiverId) {
            llTypingIndicator.setVisibility(View.GONE);
        }
    }
    // endregion

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Alerts.FileDownloaded(context, null);
        }
    };
}
