/*
 * Runs a one-to-one chat screen between the signed-in user and one partner, within one teacher
 * class, both read from the launching intent. History pages load through InstantMessagingHelper
 * into a chatkit adapter, and a local list mirrors the loaded messages so EventBus handlers can
 * find them by id and update seen flags and attachment states. Text and attachments are sent only
 * while the SignalRService binding is live, and a sent message appears only when its own-message
 * event comes back. Attachments go picker or file chooser, then image preview, then
 * startUploadProcess, then sendIm; the upload starts once the echoed message arrives.
 */
package net.ixvetec.eschool.sharedlib.activities;

import android.app.PendingIntent;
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
import android.widget.ImageView;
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
import java.util.List;
import java.util.Random;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.IM.CustomIncomingMessageViewHolder;
import net.ixvetec.eschool.sharedlib.adapters.IM.CustomOutcomingMessageViewHolder;
import net.ixvetec.eschool.sharedlib.events.EventAttachmentStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventMyAttachmentStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventNotificationUpdateInstantMessageCount;
import net.ixvetec.eschool.sharedlib.events.EventPassSelectedFile;
import net.ixvetec.eschool.sharedlib.events.EventSignalRAllMessagesSeen;
import net.ixvetec.eschool.sharedlib.events.EventSignalRBroadcastMessage;
import net.ixvetec.eschool.sharedlib.events.EventSignalRBroadmyowncastMessage;
import net.ixvetec.eschool.sharedlib.events.EventSignalRConnectionStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventSignalRInstantMessageUserStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventSignalRMessageSeen;
import net.ixvetec.eschool.sharedlib.events.EventSignalRUserStartedTyping;
import net.ixvetec.eschool.sharedlib.events.EventSignalRUserStoppedTyping;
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
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInstantMessageActivity extends AppCompatActivity implements MessagesListAdapter.SelectionListener, MessagesListAdapter.OnLoadMoreListener, MessageInput.InputListener, FileChooserDialog.FileCallback {

    /**
     * Service instance from the last completed binding; it is used only while mBound is true.
     */
    private SignalRService mService;
    /**
     * Set true in onServiceConnected, not when bindService is called, so sends and typing reports
     * are refused until the connection callback has run.
     */
    private boolean mBound = false;
    private Context mContext;
    private MessagesList messagesList;
    private MessageInput input;
    private LinearLayout llMessagesActions;
    private LinearLayout llTypingIndicator;
    private TextView tvTypingIndicator;
    private CoordinatorLayout clRootLayout;
    private ProgressBar progressBar;
    private TextView tvChatMessageIsDisabled;
    /**
     * Camera output path saved when the capture intent starts and read back in onActivityResult
     * for CAMERA_CODE.
     */
    private String mCurrentPhotoPath;
    private TextView tvToolbarSubtitle;
    private MessagesListAdapter<InstantMessage> messagesAdapter;
    /**
     * Mirrors every message given to the adapter, from history pages and live events, so handlers
     * can look messages up by id; its order is never used.
     */
    private ArrayList<InstantMessage> messages;
    private String receiverUserName;
    /**
     * Next history page to request. It starts at 1 and grows only after a successful load, so a
     * failed page is asked for again on the next load-more.
     */
    private int currentPageNumber;
    private int senderId;
    private int receiverId;
    private int teacherClassId;
    /**
     * Cleared once a page comes back empty; after that onLoadMore stops asking for pages.
     */
    private boolean messagesExist;
    /**
     * False while a history request is in flight, which keeps onLoadMore from sending a second
     * request at the same time.
     */
    private boolean dataIsLoaded;
    /**
     * Zero means the next picked file is a new message; any other value is the id of an own
     * message whose attachment is being replaced.
     */
    private int reuploadedAttachmentInstantMessageId;
    private Context context;
    /**
     * Starts as NotConnected in onCreate and is replaced by each connection-status event;
     * onPrepareOptionsMenu reads it for the presence icon.
     */
    private SignalRStatus signalRStatus;
    /**
     * Held only so the connection-status handler can tell whether the options menu exists before
     * it invalidates it.
     */
    private Menu menu;
    private long downloadID;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it for resources.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Copies the base context's configuration into the override and keeps only the caller's
        // uiMode. This way the override does not drop the settings applied in attachBaseContext
        // and changes night mode alone.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart until onStop, so the chat gets events only while it is visible.
        EventBus.getDefault().register(this);
        if (!mBound) {
            mContext = getApplicationContext();
            // Uses the application context so the binding is owned by the application context;
            // onStop unbinds through the same mContext.
            BindSignalRService();
        }
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters before posting the count update below, so this activity does not receive its
        // own event.
        EventBus.getDefault().unregister(this);
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        Util.hideKeyboard(context, this.getCurrentFocus());
        // Sends false to other subscribers once the chat is hidden, and then refreshes the
        // launcher badge.
        EventBus.getDefault().post(new EventNotificationUpdateInstantMessageCount(false));
        AppBadgeManager.UpdateBadgeNumberUnreadCount(this);
    }

    /**
     * Binding callbacks that drive mBound; the send, upload and typing paths all check that flag
     * before using mService.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. mService keeps its last reference, which the typing
            // listeners leave alone while the flag is false.
            mBound = false;
        }
    };


    /**
     * BIND_AUTO_CREATE starts the service if it is not running. The result arrives later in
     * mConnection.onServiceConnected.
     */
    private void BindSignalRService() {
        Intent intent = new Intent();
        intent.setClass(mContext, SignalRService.class);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds the tap action for a chat notification that opens this screen with the notifying
     * sender as partner.
     */
    public static PendingIntent createPendingIntent(Context context, Notification notification) {
        Random rand = new Random(System.currentTimeMillis());
        // PendingIntent.getActivity reuses an existing PendingIntent when the request code and
        // intent match, keeping its old extras. A request code that changes per call gives each
        // notification its own extras. The int addition wraps on overflow, which still yields a
        // usable code.
        final int pendingIntentID = notification.imPayload.senderUserId + rand.nextInt();
        return PendingIntent.getActivity(context, pendingIntentID, createIntent(context, notification), 0);
    }

    /**
     * The extra keys written here are the ones onCreate reads. The notification's sender becomes
     * this screen's receiverUserId, since the reply goes back to them.
     */
    public static Intent createIntent(Context context, Notification notification) {
        final Intent intent = new Intent(context, UserInstantMessageActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("receiverUserId", notification.imPayload.senderUserId);
        intent.putExtra("userName", notification.imPayload.senderDisplayName);
        intent.putExtra("teacherClassId", notification.imPayload.teacherClassId);
        intent.putExtra("senderPhotoUrl", notification.imPayload.senderPhoto);
        intent.putExtra("caller", "NotificationPopup");
        return intent;
    }

    /**
     * Reads the partner and class from the intent, builds the views and listeners, then asks for
     * the partner's status and the first history page. A missing receiverUserId or teacherClassId
     * extra reads as 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        CrashReporting.LogActivity(this);
        setContentView(R.layout.activity_user_instant_message);
        signalRStatus = new SignalRStatus();
        signalRStatus.connectionStatus = SignalRStatus.connectionStatuses.NotConnected;
        clRootLayout = findViewById(R.id.root_layout);
        progressBar = findViewById(R.id.chat_progress_bar);
        messagesList = findViewById(R.id.chat_messages_list);
        input = findViewById(R.id.input);
        tvChatMessageIsDisabled = findViewById(R.id.tvChatMessageIsDisabled);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarSubtitle = findViewById(R.id.toolbar_subtitle);
        LinearLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        llTypingIndicator = findViewById(R.id.chat_messages_typing_indicator_layout);
        tvTypingIndicator = findViewById(R.id.chat_messages_typing_indicator_text);
        ImageView photo = findViewById(R.id.photo);
        receiverId = getIntent().getIntExtra("receiverUserId", 0);
        teacherClassId = getIntent().getIntExtra("teacherClassId", 0);
        receiverUserName = getIntent().getStringExtra("userName");
        String senderPhotoUrl = getIntent().getStringExtra("senderPhotoUrl");
        // The signed-in user's id. It is also the adapter's sender id and the from side of every
        // typing report.
        senderId = TokenAttributes.getUserId(context);
        // Paging restarts at page 1 with messagesExist true, so the first onLoadMore may fetch
        // older pages.
        currentPageNumber = 1;
        messagesExist = true;
        messages = new ArrayList<>();
        toolbar.inflateMenu(R.menu.menu_notification_details);
        setSupportActionBar(toolbar);
        tvToolbarTitle.setText(receiverUserName);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        llMessagesActions = findViewById(R.id.chat_messages_actions);
        LinearLayout copy = findViewById(R.id.chat_copy_messages);
        LinearLayout share = findViewById(R.id.chat_share_messages);
        LinearLayout delete = findViewById(R.id.chat_delete_messages);
        LinearLayout unselect = findViewById(R.id.chat_unselect);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only the text of the selected messages, then shows the copied notice.
                messagesAdapter.copySelectedMessagesText(context, new MessagesListAdapter.Formatter<InstantMessage>() {
                    @Override
                    public String format(InstantMessage message) {
                        return message.getText();
                    }
                }, false);
                Alerts.InfoMessagesCopied(context, null);
            }
        });
        unselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagesAdapter.unselectAllItems();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same text-only form of the selection as copy does and hands it to the
                // share intent.
                String formattedText = messagesAdapter.getSelectedMessagesText(new MessagesListAdapter.Formatter<InstantMessage>() {
                    @Override
                    public String format(InstantMessage message) {
                        return message.getText();
                    }
                }, false);
                IntentManager.shareTextWithIntent(context, formattedText);
            }
        });
        // Deleting messages is not implemented
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        input.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {
                // A new attachment is a new send, even after a re-upload whose pick was cancelled.
                reuploadedAttachmentInstantMessageId = 0;
                ShowAttachmentPicker();
            }
        });
        input.setTypingListener(new MessageInput.TypingListener() {
            @Override
            public void onStartTyping() {
                // mService is set only after binding, so typing before the connection completes
                // is not reported.
                if (mBound) mService.userStartedTyping(senderId, receiverId);
            }

            @Override
            public void onStopTyping() {
                if (mBound) mService.userStoppedTyping(senderId, receiverId);
            }
        });
        // Tapping the toolbar opens the partner's profile by the same receiverId.
        toolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInstantMessageProfileActivity.class);
                intent.putExtra("userId", receiverId);
                startActivity(intent);
            }
        });
        // The adapter must exist before GetUserMessages, because its success callback appends to
        // messagesAdapter.
        initAdapter();
        // The subtitle is filled asynchronously here and later updated by
        // EventSignalRInstantMessageUserStatusChanged.
        InstantMessagingHelper.GetUserStatus(new InstantMessagingHelper.UserStatusCallback() {
            @Override
            public void onUserStatus(IMStatus status) {
                tvToolbarSubtitle.setText(status.getStatusText(context));
            }
        }, receiverId, context);
        InstantMessagingHelper.CheckUserHasActiveSmartDevice(context, receiverId, receiverUserName);
        // Loads page 1. On success it also marks the conversation seen, as GetUserMessages checks
        // for page 1.
        GetUserMessages();
        PicManipulationUtility.SetImageViewPictureFromUrl(photo, senderPhotoUrl, R.drawable.loading_gif, PicManipulationUtility.TRANSFORMATION_CIRCLE);
    }

    /**
     * Sets up the chatkit adapter with custom incoming and outgoing holders, turns on selection
     * and load-more, and handles taps on attachment messages.
     */
    private void initAdapter() {

        MessagesListAdapter.HoldersConfig holdersConfig = new MessagesListAdapter.HoldersConfig();
        holdersConfig.setOutcoming(CustomOutcomingMessageViewHolder.class, R.layout.item_custom_outcoming_text_message);
        holdersConfig.setIncoming(CustomIncomingMessageViewHolder.class, R.layout.item_custom_incoming_text_message);

        // chatkit picks the outgoing holder for messages whose author id equals this string, so
        // senderId is turned into text to compare with message author ids.
        messagesAdapter = new MessagesListAdapter<>(String.format("%s", senderId), holdersConfig, null);
        // Selection mode sends count changes to onSelectionChanged, which shows or hides the copy,
        // share and unselect bar.
        messagesAdapter.enableSelectionMode(this);
        messagesAdapter.setLoadMoreListener(this);
        input.setInputListener(this);
        messagesAdapter.setOnMessageClickListener(new MessagesListAdapter.OnMessageClickListener<InstantMessage>() {
            @Override
            public void onMessageClick(InstantMessage message) {
                // Messages without attachment details ignore taps. For finished uploads,
                // FileTypeId 12 opens the in-app image viewer, and any other type is downloaded
                // with its id kept in downloadID.
                if (message.attachmentDetails != null) {
                    // 4713: upload complete, 12: picture file type
                    if (message.attachmentDetails.FileUploadStatusId == AttachmentDetails.UploadStatus.Done && message.attachmentDetails.FileTypeId == 12) {
                        FragmentsManager.ImageViewerFragment(getSupportFragmentManager(), message.AttachmentFullUrl());
                    }
                    if (message.attachmentDetails.FileUploadStatusId == AttachmentDetails.UploadStatus.Done && message.attachmentDetails.FileTypeId != 12) {
                        downloadID = DownloadUtil.DownloadFileFromUrl(context, message.AttachmentFullUrl());
                    }
                    // An unfinished upload can be retried only by its sender. Taps on the
                    // partner's unfinished attachments do nothing.
                    if (message.attachmentDetails.FileUploadStatusId != AttachmentDetails.UploadStatus.Done && message.FK_Sender_ID == TokenAttributes.getUserId(context)) {
                        // The local path was stored in FileDescriptionEn by sendAttachments. If
                        // that file still exists the upload restarts at once and the bubble shows
                        // loading first.
                        if (message.AttachmentLocalFile().exists()) {
                            message.SetAttachmentStatusToLoading(context);
                            messagesAdapter.update(message);
                            UploadInstantMessageAttachment(message.PK_Instant_Message_ID, message.attachmentDetails.FileDescriptionEn);
                        } else {
                            // With the local file gone, the message id is remembered and the
                            // picker opens. The next chosen file then takes the re-upload branch
                            // of startUploadProcess instead of creating a new message.
                            reuploadedAttachmentInstantMessageId = message.PK_Instant_Message_ID;
                            ShowAttachmentPicker();
                        }
                    }
                }
            }
        });
        messagesList.setAdapter(messagesAdapter);

    }

    /**
     * Offers gallery or camera. Both routes come back through onActivityResult and pass through
     * the image previewer before any upload.
     */
    public void displayPicturePicker() {
        new MaterialDialog.Builder(context)
                .title(R.string.select_capture_mode)
                .items(R.array.capture_modes)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Option 0 opens the FishBun gallery picker with at most 50 pictures for a
                        // new send but exactly 1 for a re-upload. The single path is what the
                        // re-upload branch uses, as it reads only tempFilesList.get(0).
                        switch (which) {
                            case 0:
                                FishBun
                                        .with(UserInstantMessageActivity.this)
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
                                // Unless captureImage reports status 1 together with an intent, no
                                // camera is started and an error alert is shown.
                                CapturedImage image = IntentManager.captureImage(context);
                                if (image.status == 1 && image.intent != null) {
                                    mCurrentPhotoPath = image.photoPath;
                                    startActivityForResult(image.intent, InstantMessagingHelper.CAMERA_CODE);
                                } else {
                                    Alerts.ErrorCapturingPicture(context, null);
                                }
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Chains picker, previewer and upload. Camera and gallery results both open the previewer, and
     * only the previewer's result starts an upload. A cancelled step, or a result other than
     * RESULT_OK, ends the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // captured picture
            if (requestCode == InstantMessagingHelper.CAMERA_CODE) {
                // The camera writes to the path saved in displayPicturePicker, so the file list is
                // just that one path.
                List<String> pictures = new ArrayList<>();
                pictures.add(mCurrentPhotoPath);
                startActivityForResult(IntentManager.imagePreviewer(context, pictures, reuploadedAttachmentInstantMessageId), InstantMessagingHelper.Image_PREVIEW_CODE);
            } else if (requestCode == InstantMessagingHelper.PICTURE_PICKER_CODE && data != null) {
                // FishBun returns content Uris under "intent_path". Each is turned into a file
                // path, because the previewer and sendAttachments work with paths.
                ArrayList<Uri> imageUris = data.getParcelableArrayListExtra("intent_path");
                List<String> pictures = new ArrayList<>();
                for (Uri uri : imageUris) {
                    pictures.add(FileUtil.getRealPathFromURI(context, uri));
                }
                startActivityForResult(IntentManager.imagePreviewer(context, pictures, reuploadedAttachmentInstantMessageId), InstantMessagingHelper.Image_PREVIEW_CODE);
            } else if (requestCode == InstantMessagingHelper.Image_PREVIEW_CODE && data != null) {
                // The previewer returns two parallel arrays: paths, and the caption text for each.
                // startUploadProcess relies on both lists using the same positions.
                List<String> tempFilesList = new ArrayList<String>(Arrays.asList(data.getExtras().getStringArray("imagesPathsArray")));
                List<String> tempMessagesList = new ArrayList<String>(Arrays.asList(data.getExtras().getStringArray("imagesMessagesArray")));
                startUploadProcess(tempFilesList, tempMessagesList);
            }
        }
    }

    /**
     * Sends one message per existing file, with the file's entry from tempMessagesList as text and
     * a JSON description as attachment details.
     */
    public void sendAttachments(List<String> tempFilesList, List<String> tempMessagesList) {
        int index = 0;
        // index moves forward for every path, including missing files, so captions stay matched.
        // For paths [a, b] where a no longer exists, only b is sent, with caption 1, not caption
        // 0.
        for (String resultPath : tempFilesList) {
            File file = new File(Uri.parse(resultPath).getPath());
            if (file.exists()) {
                JSONObject attachmentDetailsJSON = new JSONObject();
                try {
                    attachmentDetailsJSON.put("FileNameAndExtension", file.getName());
                    attachmentDetailsJSON.put("FileNameEn", file.getName());
                    attachmentDetailsJSON.put("FileNameAr", file.getName());
                    // The local path is stored as the description. The own-message handler and the
                    // retry-on-tap path read FileDescriptionEn back to find the file to upload.
                    attachmentDetailsJSON.put("FileDescriptionEn", resultPath);
                    attachmentDetailsJSON.put("FileDescriptionAr", resultPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If a JSON put fails, the message is still sent with the keys added before the
                // failure.
                sendIm(tempMessagesList.get(index), attachmentDetailsJSON.toString());
            }
            index++;
        }
    }

    /**
     * chatkit's MessageInput clears the typed text only when this returns true, so text typed
     * while disconnected stays in the box.
     */
    @Override
    public boolean onSubmit(CharSequence input) {
        return sendIm(input.toString(), "");
    }

    /**
     * Returns true when the insert request was handed to InstantMessagingHelper. No bubble is
     * added here; it is added when the own-message event for this partner arrives.
     */
    public boolean sendIm(String message, String attachmentDetailsJSON) {
        if (mBound) {
            InstantMessagingHelper.InsertInstantMessage(context, receiverId, teacherClassId, message, attachmentDetailsJSON);
            return true;
        } else {
            Alerts.NotConnectedToChat(context);
            return false;
        }
    }

    /**
     * Fetches page currentPageNumber of the conversation. The success path appends older messages,
     * moves paging on and applies the server's send permission; the error path only alerts.
     */
    public void GetUserMessages() {
        progressBar.setVisibility(View.VISIBLE);
        // Cleared here and set again in both callbacks, so at most one page request runs at a
        // time.
        dataIsLoaded = false;
        InstantMessagingHelper.GetUserInstantMessages(new InstantMessagingHelper.UserInstantMessagesCallback() {
            @Override
            public void onSuccess(List<InstantMessage> newMessages, int recordCount, boolean isMessageSenderEnabled, String chatDisabledReason) {
                progressBar.setVisibility(View.GONE);
                // chatkit's addToEnd adds history after the loaded messages. An empty page means
                // the start of the conversation was reached, and paging stops.
                if (newMessages.size() > 0) {
                    messages.addAll(newMessages);
                    messagesAdapter.addToEnd(newMessages, false);
                } else {
                    messagesExist = false;
                }
                // Only the first page marks the whole conversation seen. Older pages loaded while
                // scrolling do not mark it again.
                if (currentPageNumber == 1) {
                    InstantMessagingHelper.MarkMessagesSeen(context, receiverId);
                }
                currentPageNumber++;
                dataIsLoaded = true;
                // Send permission is checked again on every page. When sending is disabled, the
                // input is hidden and the given reason is shown in its place.
                if (isMessageSenderEnabled) {
                    tvChatMessageIsDisabled.setVisibility(View.GONE);
                    input.setVisibility(View.VISIBLE);
                } else {
                    tvChatMessageIsDisabled.setText(chatDisabledReason);
                    tvChatMessageIsDisabled.setVisibility(View.VISIBLE);
                    input.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(List<InstantMessage> messages) {
                progressBar.setVisibility(View.GONE);
                dataIsLoaded = true;
                Alerts.ErrorLoadingData(context, null);
            }
        }, context, receiverId, currentPageNumber, teacherClassId);
    }

    /**
     * chatkit's page and count arguments are ignored; paging follows currentPageNumber and the two
     * guard flags.
     */
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        if (dataIsLoaded && messagesExist) {
            GetUserMessages();
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        if (count > 0) {
            llMessagesActions.setVisibility(View.VISIBLE);
        } else {
            llMessagesActions.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the attachment upload on AsyncTask's shared background executor, keeping network and
     * file work off the main thread.
     */
    private void UploadInstantMessageAttachment(final int instantMessageId, final String filePath) {
        AsyncTask.execute(new Runnable() {
            public void run() {
                InstantMessagingHelper.UploadInstantMessageAttachment(context, instantMessageId, teacherClassId, filePath);
            }
        });
    }

    // shows the picture picker or the file chooser, depending on the allowed attachment mode
    private void ShowAttachmentPicker() {
        InstantMessagingHelper.GetAllowedTypes(new InstantMessagingHelper.AllowedModesAndTypesCallback() {
            @Override
            public void onPictureMode(List<String> allowedTypes, List<FileType> allowedFilesTypes) {
                displayPicturePicker();
            }

            @Override
            public void onSelectFileMode(List<String> allowedTypes, List<FileType> allowedFilesTypes) {
                // The chooser shows only extensions allowed by the server's file types. A chosen
                // file comes back through onFileSelection as an EventPassSelectedFile.
                new FileChooserDialog.Builder(Util.getActivity(context))
                        .initialPath(Environment.getExternalStorageDirectory().getPath())  // changes initial path, defaults to sdcard
                        .tag("optional-identifier")
                        .extensionsFilter(FileType.GetExtensionsArray(allowedFilesTypes))
                        .goUpLabel("...") // custom go up label, default label is "..."
                        .show(getSupportFragmentManager());
            }

            @Override
            public void onError(List<String> allowedTypes, List<FileType> allowedFilesTypes) {
            }
        }, context);
    }

    /**
     * Keeps the menu reference, so later connection-status events can invalidate it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_user_instant_message, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow hides the keyboard and then acts as back. Every item, this one included,
        // returns false.
        if (item.getItemId() == android.R.id.home) {
            Util.hideKeyboard(context, this.getCurrentFocus());
            onBackPressed();
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.action_presence) != null) {
            menu.findItem(R.id.action_presence).setIcon(signalRStatus.connectionStatus == SignalRStatus.connectionStatuses.Connected ? android.R.drawable.presence_online : android.R.drawable.presence_invisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs on a background thread and either sends new attachment messages or re-uploads the file
     * of one existing message, chosen by reuploadedAttachmentInstantMessageId.
     */
    public void startUploadProcess(final List<String> tempFilesList, final List<String> tempMessagesList) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // When the service is not bound yet, nothing is dropped. The same lists are queued
                // on the main looper every 400 ms until a retry finds mBound true.
                if (mBound) {
                    if (reuploadedAttachmentInstantMessageId == 0) {
                        sendAttachments(tempFilesList, tempMessagesList);
                    } else {
                        // Adapter updates must run on the UI thread, so the loading state for the
                        // matching message is posted with runOnUiThread.
                        for (final InstantMessage message : messages) {
                            if (message.PK_Instant_Message_ID == reuploadedAttachmentInstantMessageId) {
                                Runnable updateStatusMessage = new Runnable() {
                                    @Override
                                    public void run() {
                                        message.SetAttachmentStatusToLoading(context);
                                        messagesAdapter.update(message);
                                    }
                                };
                                runOnUiThread(updateStatusMessage);
                            }
                        }
                        // A re-upload uses only the first picked path; the pickers limit a
                        // re-upload to one picture.
                        UploadInstantMessageAttachment(reuploadedAttachmentInstantMessageId, tempFilesList.get(0));
                        // Reset after the upload starts, so the next attachment is a new message
                        // again.
                        reuploadedAttachmentInstantMessageId = 0;
                    }
                } else {
                    // retry until the chat service is bound
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startUploadProcess(tempFilesList, tempMessagesList);
                        }
                    }, 400);
                }
            }
        });
    }

    // from file explorer event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPassSelectedFile event) {
        File file = event.getObject();
        if (FileUtil.fileWithinAllowedSize(file)) {
            List<String> filesList = new ArrayList<String>();
            List<String> messagesList = new ArrayList<String>();
            filesList.add(file.getPath());
            messagesList.add(file.getName());
            startUploadProcess(filesList, messagesList);
        } else {
            Alerts.ErrorFileSizeTooLarge(context, null);
        }

    }

    // from message received event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRBroadcastMessage event) {
        // Messages from the open partner are added at the bottom and marked seen at once. Messages
        // from anyone else only raise a notification.
        SignalRMessage receivedMessage = event.getObject();
        if (receivedMessage.senderId == receiverId) {
            final InstantMessage im = receivedMessage.toOthersInstantMessage(context);
            messages.add(im);
            messagesAdapter.addToStart(im, true);
            InstantMessagingHelper.MarkMessageSeen(context, receivedMessage.PK_Instant_Message_ID);

        } else {
            Notification notification = Notification.DefaultIMNotification(receivedMessage);
            NotificationsManager.showNotification(context, notification);
        }
    }

    // from attachment upload statuses changed
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventAttachmentStatusChanged event) {
        SignalRMessage receivedMessage = event.getObject();
        if (receivedMessage.senderId == receiverId) {
            final InstantMessage im = receivedMessage.toOthersInstantMessage(context);
            if (im.attachmentDetails != null) {
                for (InstantMessage message : messages) {
                    if (message.PK_Instant_Message_ID == im.PK_Instant_Message_ID) {
                        message.attachmentDetails = im.attachmentDetails;
                        messagesAdapter.update(message);
                    }
                }
            }
        }
    }

    // from own sent message event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRBroadmyowncastMessage event) {
        // Own messages to this partner are added here, not in sendIm. When they carry an
        // attachment, the upload of the local file named in FileDescriptionEn starts on a
        // background thread.
        SignalRMessage receivedMessage = event.getObject();
        if (receivedMessage.recieverId == receiverId) {
            final InstantMessage im = receivedMessage.toOwnInstantMessage(context);
            messages.add(im);
            messagesAdapter.addToStart(im, true);
            if (im.attachmentDetails != null) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        InstantMessagingHelper.UploadInstantMessageAttachment(context, im.PK_Instant_Message_ID, teacherClassId, im.attachmentDetails.FileDescriptionEn);
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMyAttachmentStatusChanged event) {
        SignalRMessage receivedMessage = event.getObject();
        // Filtered by class instead of partner; the id match below limits updates to messages
        // loaded in this chat.
        if (receivedMessage.teacherClassId == teacherClassId) {
            final InstantMessage im = receivedMessage.toOwnInstantMessage(context);
            for (InstantMessage message : messages) {
                if (message.PK_Instant_Message_ID == im.PK_Instant_Message_ID) {
                    message.attachmentDetails = im.attachmentDetails;
                    messagesAdapter.update(message);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRMessageSeen event) {
        SignalRMessage receivedMessage = event.getObject();
        // Matches by the receiver-side id with no partner check; an event for a message that is
        // not loaded changes nothing.
        final InstantMessage im = receivedMessage.toOwnInstantMessage(context);
        for (InstantMessage message : messages) {
            if (message.PK_Instant_Message_Receiver_ID == im.PK_Instant_Message_Receiver_ID) {
                message.Is_Seen = true;
                messagesAdapter.update(message);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRAllMessagesSeen event) {
        // Marks every loaded message seen, incoming ones too, then forces one full redraw after
        // the per-item updates.
        if (event.getReceiverId() == receiverId) {
            for (InstantMessage message : messages) {
                message.Is_Seen = true;
                messagesAdapter.update(message);
            }
            messagesAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRInstantMessageUserStatusChanged event) {
        IMStatus imStatus = event.getObject();
        if (imStatus.userId == receiverId) {
            tvToolbarSubtitle.setText(imStatus.getStatusText(context));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRConnectionStatusChanged event) {
        // The new status is stored first; invalidating makes onPrepareOptionsMenu run again and
        // redraw the presence icon with it.
        this.signalRStatus = event.getObject();
        if (menu != null) {
            supportInvalidateOptionsMenu();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRUserStartedTyping event) {
        // Typing events from users other than the open partner are ignored.
        if(event.getSenderUserId() == receiverId) {
            llTypingIndicator.setVisibility(View.VISIBLE);
            tvTypingIndicator.setText(String.format("%s %s", receiverUserName, getResources().getString(R.string.is_typing)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSignalRUserStoppedTyping event) {
        if(event.getSenderUserId() == receiverId) {
            llTypingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the chosen file over EventBus, so it goes through the size check in the
     * EventPassSelectedFile handler before any upload.
     */
    @Override
    public void onFileSelection(FileChooserDialog dialog, File file) {
        EventBus.getDefault().post(new EventPassSelectedFile(file));
    }

    @Override
    public void onFileChooserDismissed(FileChooserDialog dialog) {
    }

}
