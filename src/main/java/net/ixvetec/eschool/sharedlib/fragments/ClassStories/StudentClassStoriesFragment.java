/*
 * Shows a paged feed of class wall posts for a student, five posts per request, narrowed by an
 * optional date interval and an optional subject. onCreateView wires the list, its adapter and the
 * filter controls. onStart registers for the sticky student event, which fills the subject list,
 * and then fetches the first page. Every load goes through GetClassWallPosts after the caller has
 * set currentPageNumber and reload. The reply then either replaces or extends the list and
 * advances the page, while latestRequest and dataIsLoaded keep overlapping requests from mixing
 * their pages.
 */
package net.ixvetec.eschool.sharedlib.fragments.ClassStories;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.ClassStories.WallPostsAdapter;
import net.ixvetec.eschool.sharedlib.events.EventPassJsonObject;
import net.ixvetec.eschool.sharedlib.models.Course;
import net.ixvetec.eschool.sharedlib.models.DateInterval;
import net.ixvetec.eschool.sharedlib.models.WallPost;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;
import net.ixvetec.eschool.sharedlib.utils.EndlessRecyclerViewScrollListener;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.RVEmptyObserver;
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;
import net.ixvetec.eschool.sharedlib.utils.WallPostManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements WallPostListener so the post screen opened from a row's comment button can hand the
 * updated post back to this list.
 */
public class StudentClassStoriesFragment extends Fragment implements WallPostFragment.WallPostListener {

    private EndlessRecyclerViewScrollListener endlessScrollListener;
    private FloatingActionButton fab;
    private WallPostsAdapter wallPostsAdapter;
    private FrameLayout flRootLayout;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeContainer;
    private Snackbar postsLoadingProgress;

    private Context context;
    /**
     * Page sent with the next request; 1 means a fresh load, and each reply that holds posts
     * advances it by one.
     */
    private int currentPageNumber;
    /**
     * Bounds of the date filter, read only while filterIsSet is true; clearFilter sets both to
     * null.
     */
    private Calendar fromDateFilter, toDateFilter;
    private List<WallPost> wallPostsList;
    private boolean filterIsSet;
    /**
     * False while a request is in flight, so the endless scroll listener cannot fire a second
     * request for the same page.
     */
    private boolean dataIsLoaded;
    /**
     * When true, the next successful reply replaces the list instead of appending to it.
     */
    private boolean reload;
    /**
     * Counter bumped by each request; a reply whose captured number no longer matches it is
     * ignored.
     */
    private int latestRequest;
    private Fragment currentFragment;
    private String GetClassWallPostsForStudentUrl = Api.eschoolApi.GetClassWallPostsForStudent;
    private Button btnSubjectsFilter;
    /**
     * Index into subjects: 0 is the all-subjects entry, and i + 1 is Courses[i].
     */
    private int selectedSubject;
    private List<String> subjects;
    private JSONObject studentJsonObject;
    private int activeItemPosition;

    public static StudentClassStoriesFragment newInstance() {
        return new StudentClassStoriesFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers the held sticky student event, if one exists, so
        // populateSubjects runs again and resets the subject choice to the first entry.
        EventBus.getDefault().register(this);
        // Every start reloads from page 1 with the current date filter, replacing whatever the
        // list held.
        reload = true;
        currentPageNumber = 1;
        GetClassWallPosts(filterIsSet);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, no student events arrive; the next onStart registers again.
        EventBus.getDefault().unregister(this);
        Util.hideKeyboard(context, getActivity().getCurrentFocus());
    }
    /**
     * Receives the student's JSON, whose Courses array feeds the subject list. Being sticky, an
     * event posted before registration is still delivered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventPassJsonObject event) {
        studentJsonObject = event.getObject();
        populateSubjects();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the context in the field that every listener and request below uses, so it is set
        // before any of them can run.
        CrashReporting.LogActivity(context = getContext());
        View view = inflater.inflate(R.layout.fragment_student_class_stories, container, false);
        wallPostsList = new ArrayList<>();


        fab = view.findViewById(R.id.fab);
        btnSubjectsFilter = view.findViewById(R.id.btn_filter_by_subject);
        flRootLayout = view.findViewById(R.id.student_class_stories_root_layout);
        RecyclerView rvClassesStories = view.findViewById(R.id.rvClassesStories);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        currentFragment = this;
        progressBar = view.findViewById(R.id.classes_stories_progress);
        View emptyView = view.findViewById(R.id.empty_view);
        // Resets the filter and paging state each time the view is created; the subject names
        // arrive later through onEvent.
        filterIsSet = false;
        dataIsLoaded = false;
        currentPageNumber = 1;
        selectedSubject = 0;
        reload = true;

        // One snackbar is built here and reused: it is shown while a later page loads and
        // dismissed when that load ends.
        postsLoadingProgress = Alerts.SuccessSnackbar(context, flRootLayout, getResources().getString(R.string.loading_posts), 500000);

        wallPostsAdapter = new WallPostsAdapter(wallPostsList);
        wallPostsAdapter.setHasStableIds(false);

        // The observer is handed the list and the empty view and follows the adapter's data
        // changes.
        wallPostsAdapter.registerAdapterDataObserver(new RVEmptyObserver(rvClassesStories, emptyView));
        wallPostsAdapter.setOnItemClickListener(new WallPostsAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(View view, int position) {
                FragmentsManager.ImageViewerFragment(
                        getFragmentManager(),
                        PicManipulationUtility.GetClassStoriesWallPostPictureUrl(wallPostsList.get(position).image_name)
                );
            }

            @Override
            public void onUsersLikedPostClick(View view, int position) {
                WallPostManager.UsersLikedPost(wallPostsList.get(position).teacher_class_post_id ,context);
            }

            @Override
            public void onLikeClick(View view, final int position) {
                // Only the liked flag of the tapped row is updated, from the reply's PostIsLiked;
                // on error the row is left as it was.
                WallPostManager.LikePost(new WallPostManager.LikePostCallback() {
                    @Override
                    public void onLiked(JSONObject jsonObject) {
                        wallPostsAdapter.updateItemLike(position, jsonObject.optBoolean("PostIsLiked"));
                    }

                    @Override
                    public void onError(JSONObject jsonObject) {

                    }
                }, wallPostsList.get(position).teacher_class_post_id, context);
            }

            @Override
            public void onCommentClick(View view, int position) {
                // Passes this fragment as the receiver of the result and remembers the tapped row
                // for the callback.
                FragmentsManager.WallPostFragment(getActivity().getSupportFragmentManager(), currentFragment, "classStories", getResources().getString(R.string.wall_post), wallPostsList.get(position).teacher_class_post_id);
                activeItemPosition = position;
            }

            @Override
            public void onShareClick(View view, int position) {

            }
        });

        final LinearLayoutManager mgr = new LinearLayoutManager(context) {

        };

        // Asks for the next page when the list is scrolled near its end, but only once the
        // previous reply has arrived.
        endlessScrollListener = new EndlessRecyclerViewScrollListener(mgr) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (dataIsLoaded) {
                    GetClassWallPosts(filterIsSet);
                }
            }
        };

        // Starts the listener's paging state afresh; the same reset follows every reload in
        // GetClassWallPosts.
        endlessScrollListener.reset(0, false, 7);


        rvClassesStories.setLayoutManager(mgr);
        rvClassesStories.setHasFixedSize(true);
        rvClassesStories.setAdapter(wallPostsAdapter);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh keeps both filters and reloads from the first page.
                currentPageNumber = 1;
                reload = true;
                GetClassWallPosts(filterIsSet);
            }
        });

        rvClassesStories.addOnScrollListener(endlessScrollListener);
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles: with a date filter set it clears it, otherwise it opens the
                // interval picker.
                if (filterIsSet) {
                    clearFilter();
                } else {
                    // The picker opens with item 3 preselected, and DateUtil.GetDateInterval turns
                    // the chosen index into a from/to range.
                    MaterialDialog dialog = new MaterialDialog.Builder(context)
                            .title(R.string.select_interval)
                            .items(R.array.intervals_array)
                            .itemsCallbackSingleChoice(3, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    DateInterval dateInterval = DateUtil.GetDateInterval(which, context);
                                    fromDateFilter = dateInterval.fromDate;
                                    toDateFilter = dateInterval.toDate;
                                    // The list is emptied at once so the old posts are not shown
                                    // while the filtered page loads; returning true accepts the
                                    // choice.
                                    wallPostsAdapter.clear();
                                    filterIsSet = true;
                                    currentPageNumber = 1;
                                    reload = true;
                                    fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_undo_white_24dp));
                                    GetClassWallPosts(DATE_FILTER_ENABLED);
                                    return true;
                                }
                            })
                            .positiveText(R.string.filter_data)
                            .show();
                }
            }
        });

        btnSubjectsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog subjectsDialog = new MaterialDialog.Builder(context)
                        .title(R.string.select_subject)
                        .items(subjects)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The index is 0 for the first entry and i + 1 for Courses[i], an
                                // offset that GetClassWallPosts undoes; the date filter stays as
                                // it is.
                                btnSubjectsFilter.setText(text);
                                selectedSubject = which;
                                reload = true;
                                currentPageNumber = 1;
                                GetClassWallPosts(filterIsSet);
                            }
                        })
                        .show();
            }
        });

        return view;
    }

    /**
     * Rebuilds the subject names: entry 0 is the all-subjects label and each course follows in
     * Courses order, so three courses give four entries. The choice returns to the first entry.
     */
    private void populateSubjects() {
        subjects = new ArrayList<>();
        subjects.add(getResources().getString(R.string.all));
        for (int i = 0; i < studentJsonObject.optJSONArray("Courses").length(); i++) {
            Course course = new Course(studentJsonObject.optJSONArray("Courses").optJSONObject(i));
            subjects.add(course.subject_name);
        }
        selectedSubject = 0;
        btnSubjectsFilter.setText(subjects.get(selectedSubject));
    }

    /**
     * Readable names for the argument of GetClassWallPosts.
     */
    private final static boolean DATE_FILTER_ENABLED = true;
    private final static boolean DATE_FILTER_DISABLED = false;

    /**
     * Undoes the date filter: it empties the list, restores the date icon and reloads page 1 with
     * the subject filter still applied.
     */
    private void clearFilter() {
        fromDateFilter = null;
        toDateFilter = null;
        wallPostsAdapter.clear();
        currentPageNumber = 1;
        filterIsSet = false;
        reload = true;
        fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_date_range_white_36dp));
        GetClassWallPosts(DATE_FILTER_DISABLED);
    }

    /**
     * Queues one page request. The paging values go in the POST body with five posts per page,
     * while the date range and course go in the URL query.
     */
    private void GetClassWallPosts(boolean dateFilterEnabled) {
        Uri.Builder builder = Uri.parse(GetClassWallPostsForStudentUrl).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNumber", String.format("%s", currentPageNumber));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("postsPerPage", "5");

        // The range is sent only while the filter is on, since fromDateFilter and toDateFilter are
        // null after clearFilter.
        if (dateFilterEnabled) {
            builder.appendQueryParameter("startDate", DateUtil.GetDateFormat_M_D_Y(fromDateFilter));
            builder.appendQueryParameter("endDate", DateUtil.GetDateFormat_M_D_Y(toDateFilter));
        }

        if (selectedSubject != 0) {
            // The subject index minus one gives the course, so choosing entry 2 sends the id of
            // Courses[1].
            Course course = new Course(studentJsonObject.optJSONArray("Courses").optJSONObject(selectedSubject - 1));
            builder.appendQueryParameter("courseId", String.format("%s", course.id));
        }

        String url = builder.build().toString();
        // Blocks onLoadMore until this reply, or the reply of a later request, arrives.
        dataIsLoaded = false;
        // A reply to a request that a later one overtook (a reload while a page was loading) is
        // dropped, so it is never taken for the later request's page.
        final int request = ++latestRequest;
        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {
                if (request != latestRequest) return;
                swipeContainer.setRefreshing(false);

                dismissLoading();
                // A missing or empty Posts array counts as no data.
                if (!jsonObject.isNull("Posts") && jsonObject.optJSONArray("Posts").length() > 0) {

                    JSONArray postsArr = jsonObject.optJSONArray("Posts");

                    // A reload replaces the list and resets the scroll listener; any other reply
                    // is appended.
                    if (StudentClassStoriesFragment.this.reload) {
                        StudentClassStoriesFragment.this.reload = false;
                        endlessScrollListener.reset(0, false, 7);
                        StudentClassStoriesFragment.this.currentPageNumber = 1;
                        wallPostsAdapter.clear();
                        wallPostsAdapter.addAll(WallPost.fromJson(postsArr));
                    } else
                        wallPostsAdapter.addAll(WallPost.fromJson(postsArr));
                    // After a page of posts the next one is requested: page 1 leads to 2, then 3
                    // on the next scroll.
                    StudentClassStoriesFragment.this.currentPageNumber = StudentClassStoriesFragment.this.currentPageNumber + 1;
                } else {
                    //empty data.
                    if (StudentClassStoriesFragment.this.reload) {
                        // An empty reply to a reload empties the list. An empty later page leaves
                        // both the list and the page number unchanged, so the next scroll asks for
                        // the same page again.
                        StudentClassStoriesFragment.this.reload = false;
                        endlessScrollListener.reset(0, false, 7);
                        StudentClassStoriesFragment.this.currentPageNumber = 1;
                        wallPostsAdapter.clear();
                    }
                }
                dataIsLoaded = true;
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {
                // Stale failures are dropped too. A current failure re-enables paging, so further
                // scrolling retries the same page.
                if (request != latestRequest) return;
                dataIsLoaded = true;
                swipeContainer.setRefreshing(false);

                dismissLoading();
                Alerts.ErrorLoadingData(context, flRootLayout);
            }

        }, Request.Method.POST, url, params, context, false, flRootLayout);
        // The first page shows the spinner and later pages show the snackbar; dismissLoading hides
        // the matching one.
        if (currentPageNumber == 1) {
            progressBar.setVisibility(View.VISIBLE);
            // A reload drops the reply of a page still loading, so that page's snackbar goes here.
            postsLoadingProgress.dismiss();
        } else {
            postsLoadingProgress.show();
        }
    }

    /**
     * Reads currentPageNumber before a successful reply advances it, so it hides the same
     * indicator that the request showed.
     */
    public void dismissLoading() {
        if (currentPageNumber == 1) {
            progressBar.setVisibility(View.GONE);
        } else {
            postsLoadingProgress.dismiss();
        }
    }

    /**
     * Replaces the row at activeItemPosition, set when its comment button was tapped, with the
     * post returned from the post screen; none comes back when that screen closed before its post
     * loaded.
     */
    @Override
    public void onWallPostListenerFinishedEditDialog(int index, WallPost wallPostItem, String caller) {
        if (wallPostItem != null)
            wallPostsAdapter.updateItem(activeItemPosition, wallPostItem);
    }
}
