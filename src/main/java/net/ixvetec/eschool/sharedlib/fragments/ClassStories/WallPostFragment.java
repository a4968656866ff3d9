/*
 * Shows one class wall post with its comments in a full-screen dialog, and lets the user add, edit
 * and delete comments and, from the menu, delete the post. onCreate sets the style, onCreateView
 * sets up the toolbar, and onViewCreated wires both adapters and their click handlers and then
 * calls loadWallPost, which fills the one-item post list and the comment list and reveals the
 * hidden layouts. AddComment, UpdateComment and RemoveComment each call ReloadComments after a
 * confirmed server change, and ReloadComments also refreshes the post's comment count. Every
 * request picks its erp or eschool endpoint from TokenAttributes.isErp, except DeletePost.
 * AddComment, ReloadComments and DeletePost read the shared wallPost field, so they rely on a
 * successful loadWallPost, and closing always goes through triggerListenerAndDismiss, which hands
 * the post back to a listener.
 */
package net.ixvetec.eschool.sharedlib.fragments.ClassStories;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.ClassStories.WallPostCommentsAdapter;
import net.ixvetec.eschool.sharedlib.adapters.ClassStories.WallPostsFragmentAdapter;
import net.ixvetec.eschool.sharedlib.models.WallPost;
import net.ixvetec.eschool.sharedlib.models.WallPostComment;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.RVEmptyObserver;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;
import net.ixvetec.eschool.sharedlib.utils.WallPostManager;

import org.json.JSONObject;

public class WallPostFragment extends DialogFragment {
    /**
     * Captured from getContext() in onCreateView and reused for every request, dialog and alert,
     * so it is only set once the view has been created.
     */
    private Context context;

    private CoordinatorLayout clRootLayout;
    private EditText etComment;
    private LinearLayout llSend;
    private ProgressBar progressBar;
    private LinearLayout llWallPostAndComments;
    private LinearLayout llUserComment;

    /**
     * Backing list for the post adapter; loadWallPost clears it and adds the single fetched post,
     * and the post click handlers index into it by adapter position.
     */
    private List<WallPost> wallPostsList;
    private WallPostsFragmentAdapter wallPostsAdapter;
    /**
     * Passed to the comment adapter; the comment click handler reads it by adapter position, so it
     * has to stay in step with the rows the adapter shows.
     */
    private List<WallPostComment> commentsList;
    private WallPostCommentsAdapter wallPostCommentsAdapter;

    /**
     * Set when loadWallPost succeeds and read for its id by AddComment, ReloadComments and
     * DeletePost; DeletePost sets it to null before handing it to the listener.
     */
    private WallPost wallPost;

    @Override
    public void onStop() {
        super.onStop();

        // Hides the soft keyboard using whatever view has focus in the host activity, so no
        // keyboard is left open over the screen behind.
        Util.hideKeyboard(context, getActivity().getCurrentFocus());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overrides back handling so that closing with the back key also reports the post to the
        // listener instead of only dismissing the dialog.
        Dialog dialog = new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                triggerListenerAndDismiss();

                // Not calling **super**, disables back button in current dialog.
            }
        };

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        // Applies the custom enter and exit animation style to this dialog's window.
        wmlp.windowAnimations = R.style.MyAnimation;

        return dialog;
    }

    /**
     * Callback that receives the "index" and "caller" values from the arguments along with the
     * current post, which is null when the post was deleted.
     */
    public interface WallPostListener {
        void onWallPostListenerFinishedEditDialog(int index, WallPost wallPost, String caller);
    }

    /**
     * Assigned only inside triggerListenerAndDismiss, when no target fragment is set and the host
     * activity is used as the listener instead.
     */
    private WallPostListener activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen light theme without an action bar; the toolbar inflated from the layout
        // serves as the app bar instead.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the dialog attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_wall_post, container, false);

        context = getContext();
        CrashReporting.LogActivity(context);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                return true;
            }
        });
        toolbar.inflateMenu(R.menu.menu_teachers_list);
        // Requires arguments containing a "title" string; the same bundle also supplies the post
        // id, "index" and "caller" used later.
        toolbar.setTitle(getArguments().getString("title"));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clRootLayout = view.findViewById(R.id.wall_post_root_layout);
        final RecyclerView rvWallPostComments = view.findViewById(R.id.rvWallPostComments);
        final View vgEmpty = view.findViewById(R.id.empty_view);

        // A fresh list each time the view is created, so no post from an earlier view survives.
        wallPostsList = new ArrayList<>();

        final RecyclerView rvClassStories = view.findViewById(R.id.rvClassesStories);

        wallPostsAdapter = new WallPostsFragmentAdapter(wallPostsList);
        wallPostsAdapter.setHasStableIds(false);
        wallPostsAdapter.setOnItemClickListener(new WallPostsFragmentAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(View itemView, int position) {
                // Builds the full picture URL from the post's stored image name and opens it in
                // the image viewer.
                String imageName = wallPostsList.get(position).image_name;
                FragmentsManager.ImageViewerFragment(
                        getFragmentManager(),
                        PicManipulationUtility.GetClassStoriesWallPostPictureUrl(imageName)
                );
            }

            @Override
            public void onLikeClick(View itemView, final int position) {
                // Sends the like toggle for the post's id; on success only the row at the same
                // position is updated, using the server's "PostIsLiked" flag rather than flipping
                // the state locally.
                WallPostManager.LikePost(new WallPostManager.LikePostCallback() {
                    @Override
                    public void onLiked(JSONObject response) {
                        wallPostsAdapter.updateItemLike(position, response.optBoolean("PostIsLiked"));
                    }

                    @Override
                    public void onError(JSONObject error) {

                    }
                }, wallPostsList.get(position).teacher_class_post_id, context);
            }

            @Override
            public void onUsersLikedPostClick(View itemView, final int position) {
                // Passes the post id so the list of users who liked it can be shown.
                WallPostManager.UsersLikedPost(wallPostsList.get(position).teacher_class_post_id, context);
            }

            @Override
            public void onCommentClick(View itemView, int position) {

            }

            @Override
            public void onShareClick(View itemView, int position) {

            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
        };
        // Plain vertical layout for the post list, which only ever holds the one loaded post.
        rvClassStories.setLayoutManager(linearLayoutManager);
        rvClassStories.setHasFixedSize(true);
        rvClassStories.setAdapter(wallPostsAdapter);

        etComment = view.findViewById(R.id.wall_post_comment_edit_text);
        llSend = view.findViewById(R.id.wall_post_submit_comment);
        progressBar = view.findViewById(R.id.wall_post_progress);
        ImageView ivSendIcon = view.findViewById(R.id.wall_post_send_button_icon);
        llWallPostAndComments = view.findViewById(R.id.wall_post_and_comments_layout);
        llUserComment = view.findViewById(R.id.wall_post_user_comment_layout);

        // The post and the comment box stay hidden until loadWallPost succeeds; if loading fails
        // they are never shown.
        togglePostAndCommentsVisibility(false);

        // For languages other than English the mirrored send arrow is used so that it points the
        // right way in right-to-left layouts.
        if (!TokenAttributes.isEnglishLanguage()) {
            ivSendIcon.setImageResource(R.drawable.ic_send_24dp_rtl);
        }

        commentsList = new ArrayList<>();

        wallPostCommentsAdapter = new WallPostCommentsAdapter(commentsList);
        wallPostCommentsAdapter.setHasStableIds(true);

        // Registered before any comments are added, so the observer sees every later change to the
        // comment list along with the empty view it was given.
        wallPostCommentsAdapter.registerAdapterDataObserver(new RVEmptyObserver(rvWallPostComments, vgEmpty));

        wallPostCommentsAdapter.setOnItemClickListener(new WallPostCommentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View itemView, final int position) {
                // Only the author of a comment may edit or delete it
                if (commentsList.get(position).user_id == TokenAttributes.getUserId(context)){
                    // The action list opens only for the signed-in user's own comments; tapping
                    // anyone else's comment does nothing.
                    new MaterialDialog.Builder(context)
                            .items(R.array.comment_actions_self)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // Index 0 is edit and every other index is delete, so this
                                    // relies on the item order in R.array.comment_actions_self.
                                    if (which == 0) {
                                        String initialString = commentsList.get(position).comment;

                                        // Opens a text input prefilled with the current comment;
                                        // passing false for allowEmptyInput keeps the OK button
                                        // disabled while the field is empty.
                                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                                                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                                                .positiveText(R.string.ok)
                                                .input(null, initialString, false, new MaterialDialog.InputCallback() {
                                                    @Override
                                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                                        // Sends the edited text for the comment id read
                                                        // again from the list at the current position.
                                                        UpdateComment(
                                                                commentsList.get(position).comment_id,
                                                                input.toString()
                                                        );
                                                    }
                                                });

                                        builder.show();
                                    } else {
                                        // Asks for confirmation first, with the positive button
                                        // shown in the destructive colour.
                                        new MaterialDialog.Builder(context)
                                                .content(R.string.confirm_comment_delete)
                                                .positiveText(R.string.yes)
                                                .negativeText(R.string.no)
                                                .positiveColorRes(R.color.negative_color)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        RemoveComment(commentsList.get(position).comment_id);
                                                    }
                                                })
                                                .build()
                                                .show();
                                    }
                                }
                            })
                            .show();
                }
            }
        });

        // Predictive item animations are turned on so that rows added or removed when the comments
        // reload animate into place.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() { return true; }
        };

        llSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is blocked; a comment made of spaces alone is still
                // sent.
                if (!etComment.getText().toString().equals("")) {
                    AddComment();
                }
            }
        });


        rvWallPostComments.setLayoutManager(mLayoutManager);
        rvWallPostComments.setHasFixedSize(true);
        rvWallPostComments.setAdapter(wallPostCommentsAdapter);

        // Called last because its callbacks use the progress bar, adapters and layouts that are
        // assigned above.
        loadWallPost();
    }

    /**
     * Disables both the text field and the send button together while a request is in flight, so
     * the same comment cannot be submitted twice.
     */
    public void ToggleCommentBoxAndSendButton(boolean enableOrDisable) {
        etComment.setEnabled(enableOrDisable);
        llSend.setEnabled(enableOrDisable);
    }

    public void loadWallPost() {

        // Chooses the erp or the eschool endpoint, the same switch used by the comment requests
        // below.
        String url = TokenAttributes.isErp(context) ? Api.erpApi.GetWallPostAndComments : Api.eschoolApi.GetWallPostAndComments;
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> Params = new HashMap<>();
        // The post id comes from the "PK_Teacher_Class_Post_ID" argument as an int formatted as
        // text, for example 42 becomes "42"; Bundle.getInt returns 0 when the key is missing.
        Params.put("teacherClassPostId", String.format("%s", getArguments().getInt("PK_Teacher_Class_Post_ID")));
        // Sends the device language code, such as "en", with the request.
        Params.put("lang", Locale.getDefault().getLanguage());

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);

                // The post and its comments both arrive inside the "WallPost" object of the
                // response.
                JSONObject jObjectWallPost = response.optJSONObject("WallPost");

                wallPost = new WallPost(jObjectWallPost);

                // isNull is checked first so that a missing or JSON-null "Comments" entry never
                // reaches length(); either way the adapter is cleared, and it ends up empty when
                // there are no comments.
                if (!jObjectWallPost.isNull("Comments") && jObjectWallPost.optJSONArray("Comments").length() > 0) {
                    ArrayList<WallPostComment> fetchedComments = WallPostComment.fromJson(jObjectWallPost.optJSONArray("Comments"));
                    wallPostCommentsAdapter.clear();
                    wallPostCommentsAdapter.addAll(fetchedComments);
                } else {
                    ArrayList<WallPostComment> fetchedComments = new ArrayList<>();
                    wallPostCommentsAdapter.clear();
                    wallPostCommentsAdapter.addAll(fetchedComments);
                }

                // Replaces any earlier post so the post list always holds exactly the post just
                // loaded.
                wallPostsList.clear();
                wallPostsList.add(wallPost);

                wallPostsAdapter.notifyDataSetChanged();

                // Reveals the post and the comment box only after both lists have been filled.
                togglePostAndCommentsVisibility(true);
            }

            @Override
            public void onStatusFail(final JSONObject errorObject) {
                progressBar.setVisibility(View.GONE);
                // A missing "Status" counts as 100; only -1 shows the loading error, and any other
                // failure hides the whole root layout.
                int status = errorObject.optInt("Status", 100);

                if (status == -1) {
                    Alerts.ErrorLoadingWallPost(context, clRootLayout);
                }
                else{
                    clRootLayout.setVisibility(View.GONE);
                }
            }
        }, Request.Method.POST, url, Params, context, false, clRootLayout);
    }

    private void AddComment() {
        String url = TokenAttributes.isErp(context) ? Api.erpApi.AddWallPostComment : Api.eschoolApi.AddWallPostComment;

        Map<String, String> Params = new HashMap<>();
        // Uses the id of the loaded post rather than the argument, so this needs loadWallPost to
        // have succeeded.
        Params.put("teacherClassPostId", String.format("%s", wallPost.teacher_class_post_id));
        Params.put("comment", etComment.getText().toString());

        // Locks the input until the server answers; both the success and the failure callbacks
        // unlock it again.
        ToggleCommentBoxAndSendButton(false);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                ToggleCommentBoxAndSendButton(true);
                // An "InsertedRecordId" of 0, or none at all, means no comment was stored and is
                // reported as an error.
                int insertedRecordId = response.optInt("InsertedRecordId", 0);

                if (insertedRecordId != 0) {
                    // Reloads the list so the new comment appears with server data; the field is
                    // cleared only on success, so the typed text is kept after a failure.
                    ReloadComments();

                    etComment.setText("");
                } else {
                    Alerts.ErrorAddingComment(context, clRootLayout);
                }
            }

            @Override
            public void onStatusFail(final JSONObject errorObject) {
                ToggleCommentBoxAndSendButton(true);
                int status = errorObject.optInt("Status", 100);
                if (status == -1) {
                    Alerts.ErrorAddingComment(context, clRootLayout);

                }
            }
        }, Request.Method.POST, url, Params, context, true, clRootLayout);
    }

    public void RemoveComment(String commentId) {
        String url = TokenAttributes.isErp(context) ? Api.erpApi.RemoveWallPostComment : Api.eschoolApi.RemoveWallPostComment;

        Map<String, String> Params = new HashMap<>();
        // Comments are identified by their comment id string alone; the post id is not sent.
        Params.put("teacherClassPostCommentId", commentId);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                // Only exactly one updated record counts as success; optInt gives 0 when the key
                // is missing, which shows the delete error.
                int updatedRecords = response.optInt("UpdatedRecords");
                if (updatedRecords == 1) {
                    Alerts.SuccessDeletingComment(context, clRootLayout);
                    // Shows the success alert, then reloads so the removed comment disappears and
                    // the count updates.
                    ReloadComments();
                } else {
                    Alerts.ErrorDeletingComment(context, clRootLayout);

                }
            }

            @Override
            public void onStatusFail(final JSONObject errorObject) {
                int status = errorObject.optInt("Status", 100);

                if (status == -1) {
                    Alerts.ErrorDeletingComment(context, clRootLayout);

                }
            }
        }, Request.Method.POST, url, Params, context, true, clRootLayout);
    }

    public void UpdateComment(String commentId, String comment) {
        String url = TokenAttributes.isErp(context) ? Api.erpApi.UpdateWallPostComment : Api.eschoolApi.UpdateWallPostComment;

        Map<String, String> Params = new HashMap<>();
        Params.put("teacherClassPostCommentId", commentId);
        Params.put("comment", comment);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                // Any Throwable raised while reloading or showing the alert is also reported as an
                // update error, so the callback never throws to its caller.
                try {
                    int updatedRecords = response.optInt("UpdatedRecords");
                    // As with deletion, exactly one updated record means the edit was saved.
                    if (updatedRecords == 1) {
                        ReloadComments();
                        Alerts.SuccessUpdatingComment(context, clRootLayout);
                    } else {
                        Alerts.ErrorUpdatingComment(context, clRootLayout);
                    }
                } catch (Throwable ex) {
                    Alerts.ErrorUpdatingComment(context, clRootLayout);
                }
            }

            @Override
            public void onStatusFail(final JSONObject errorObject) {
                int status = errorObject.optInt("Status", 100);

                if (status == -1) {
                    // Only a status of -1 produces an alert; any other failure status stays
                    // silent.
                    Alerts.ErrorUpdatingComment(context, clRootLayout);
                }
            }
        }, Request.Method.POST, url, Params, context, true, clRootLayout);
    }

    public void ReloadComments() {
        String url = TokenAttributes.isErp(context) ? Api.erpApi.GetWallPostComments : Api.eschoolApi.GetWallPostComments;

        Map<String, String> Params = new HashMap<>();
        // Reads the id from the loaded post, so this must not run before loadWallPost has set
        // wallPost.
        Params.put("teacherClassPostId", String.format("%s", wallPost.teacher_class_post_id));
        Params.put("lang", Locale.getDefault().getLanguage());

        // Locks the comment input while the list is fetched again; only the success callback
        // unlocks it.
        ToggleCommentBoxAndSendButton(false);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                ToggleCommentBoxAndSendButton(true);

                // Same pattern as in loadWallPost, except that here "Comments" sits at the top
                // level of the response.
                if (!response.isNull("Comments") && response.optJSONArray("Comments").length() > 0) {
                    ArrayList<WallPostComment> fetchedComments = WallPostComment.fromJson(response.optJSONArray("Comments"));
                    wallPostCommentsAdapter.clear();
                    wallPostCommentsAdapter.addAll(fetchedComments);
                    // Stores the fetched count on the post, for example 3 comments gives a count
                    // of 3, so the post card's counter matches after the redraw below.
                    wallPost.comments_count = response.optJSONArray("Comments").length();
                } else {
                    ArrayList<WallPostComment> fetchedComments = new ArrayList<>();
                    wallPostCommentsAdapter.clear();
                    wallPostCommentsAdapter.addAll(fetchedComments);
                    wallPost.comments_count = 0;
                }
                // Redraws the post row so the updated comments_count is shown.
                wallPostsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStatusFail(final JSONObject errorObject) {
                int status = errorObject.optInt("Status", 100);

                if (status == -1) {
                    Alerts.ErrorReLoadingComments(context, clRootLayout);
                }
            }
        }, Request.Method.POST, url, Params, context, true, clRootLayout);
    }

    /**
     * Shows or hides the post area and the comment box together, so the comment box never appears
     * without its post.
     */
    private void togglePostAndCommentsVisibility(boolean showOrHide) {
        if (showOrHide) {
            llWallPostAndComments.setVisibility(View.VISIBLE);
            llUserComment.setVisibility(View.VISIBLE);
        } else {
            llWallPostAndComments.setVisibility(View.GONE);
            llUserComment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any existing menu items before inflating, so only this dialog's menu shows; erp
        // users get the teacher menu, everyone else the standard one.
        menu.clear();
        if (TokenAttributes.isErp(context))
            inflater.inflate(R.menu.menu_wall_post_teacher, menu);
        else
            inflater.inflate(R.menu.menu_wall_post, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button closes through the same path as the back key, so the listener is
            // always told about the post.
            triggerListenerAndDismiss();
        } else if (item.getItemId() == R.id.delete) {
            new MaterialDialog.Builder(context)
                    .content(R.string.delete_post_confirmation)
                    .positiveText(R.string.yes)
                    .negativeText(android.R.string.no)
                    .positiveColorRes(R.color.negative_color)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            DeletePost();
                        }
                    })
                    .build()
                    .show();

        }
        // Returns false in every case, so the selection is not marked as consumed here.
        return false;
    }

    private void triggerListenerAndDismiss() {
        // Uses the target fragment as the listener when one is set, otherwise the host activity;
        // whichever is used must implement WallPostListener, or the cast throws.
        if (getTargetFragment() != null) {
            WallPostListener listener = (WallPostListener) getTargetFragment();
            // Passes back the "index" and "caller" arguments unchanged along with the post, so the
            // caller can update or remove its own copy at that index.
            listener.onWallPostListenerFinishedEditDialog(getArguments().getInt("index"), wallPost, getArguments().getString("caller"));
            getDialog().dismiss();
        }
        else{
            activity = (WallPostListener) getActivity();
            activity.onWallPostListenerFinishedEditDialog(getArguments().getInt("index"), wallPost, getArguments().getString("caller"));
            getDialog().dismiss();
        }
    }

    private void DeletePost() {
        // Always uses the erp endpoint, whatever TokenAttributes.isErp returns.
        String url = Api.erpApi.DeleteWallPost;

        Map<String, String> Params = new HashMap<>();
        Params.put("teacherClassPostId", String.format("%s", wallPost.teacher_class_post_id));

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                int updatedRecords = response.optInt("UpdatedRecords");
                // The dialog closes only when exactly one record was updated; any other count
                // leaves it open with no message.
                if (updatedRecords == 1) {
                    // A null post tells the listener that the post was deleted
                    wallPost = null;
                    triggerListenerAndDismiss();
                }
            }

            @Override
            public void onStatusFail(final JSONObject errorObject) {
                int status = errorObject.optInt("Status", 100);

                if (status == -1) {
                    // Only a status of -1 shows the delete error, and the dialog stays open.
                    Alerts.ErrorDeletingWallPost(context, clRootLayout);
                }
            }
        }, Request.Method.POST, url, Params, context, false, clRootLayout);
    }
}
