/*
 * Binds one sent chat message row: its sent time, a seen or unseen tick, and, when the message
 * carries an attachment, an attachment panel. The constructor looks up the row's child views once,
 * and onBind fills them from an InstantMessage after the base class has run its own binding. Three
 * separate checks on the attachment's upload status drive the retry icon, the progress bar and the
 * detail text.
 */
package net.ixvetec.eschool.sharedlib.adapters.IM;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessagesListAdapter;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.AttachmentDetails;
import net.ixvetec.eschool.sharedlib.models.InstantMessage;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

public class CustomOutcomingMessageViewHolder extends MessagesListAdapter.OutcomingMessageViewHolder<InstantMessage> {

    private TextView tvMessageSentTime, tvMessageText, tvAttachmentDetails;
    private ImageView ivSeenStatus, ivRetry_upload, attachmentThumbnail;
    private RelativeLayout messageAttachmentLayout;

    private ProgressBar progressBar;

    public CustomOutcomingMessageViewHolder(View itemView) {
        super(itemView);

        ivSeenStatus = itemView.findViewById(R.id.messageSeenStatus);
        tvMessageSentTime = itemView.findViewById(R.id.messageSentTime);
        tvMessageText = itemView.findViewById(R.id.messageText);

        tvAttachmentDetails = itemView.findViewById(R.id.tvAttachmentDetails);
        // The retry icon is found here but only made visible by onBind. No click handling is set
        // in this class.
        ivRetry_upload = itemView.findViewById(R.id.iv_retry_upload);
        attachmentThumbnail = itemView.findViewById(R.id.attachmentThumbnail);
        messageAttachmentLayout = itemView.findViewById(R.id.messageAttachmentLayout);

        progressBar = itemView.findViewById(R.id.attachmentProgressBar);

    }

    @Override
    public void onBind(InstantMessage message) {
        super.onBind(message);

        tvMessageSentTime.setText(DateUtil.GetTimeFormat_H_M_AM_PM(message.Sent_Date_Raw));

        //seen status
        if(message.Is_Seen){
            ivSeenStatus.setImageResource(R.drawable.ic_done_all_positive_color_18dp);
        }
        else {
            ivSeenStatus.setImageResource(R.drawable.ic_done_grey_18dp);
        }

        // Every visibility below is set both ways, so a recycled row never keeps the attachment
        // state of a previous message.
        if(message.attachmentDetails !=null ) {
            messageAttachmentLayout.setVisibility(View.VISIBLE);

            //retry button
            if(message.attachmentDetails.FileUploadStatusId == AttachmentDetails.UploadStatus.Failed){
                ivRetry_upload.setVisibility(View.VISIBLE);
            }
            else {
                ivRetry_upload.setVisibility(View.GONE);
            }

            //progress bar (4711: upload in progress)
            if(message.attachmentDetails.FileUploadStatusId == AttachmentDetails.UploadStatus.Loading){
                progressBar.setVisibility(View.VISIBLE);
            }
            else {
                progressBar.setVisibility(View.GONE);
            }

            //files details (4713: upload completed)
            if(message.attachmentDetails.FileUploadStatusId == AttachmentDetails.UploadStatus.Done){
                tvAttachmentDetails.setText(message.attachmentDetails.FileSizeFriendly);
            }
            else {
                tvAttachmentDetails.setText(message.attachmentDetails.FileUploadStatusMessage);
            }

            //icon
            PicManipulationUtility.SetAttachmentPictureFromUrl(attachmentThumbnail, message.attachmentDetails.FileIconURL);
        }
        else {
            messageAttachmentLayout.setVisibility(View.GONE);
        }

    }


}
