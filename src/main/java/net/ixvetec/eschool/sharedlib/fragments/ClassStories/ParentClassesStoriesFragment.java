/*
 * Shows a parent's class story posts as a paged list that can be narrowed by date range, student
 * and subject. onCreateView wires the views and listeners and sends the first request. Pull to
 * refresh, scrolling to the end and every filter change all go through GetClassWallPosts. It
 * rebuilds the URL from the shared filter fields (selectedStudentClassId, selectedSubject,
 * fromDateFilter, toDateFilter). currentPageNumber and reload decide whether a reply replaces or
 * extends the list, and latestRequest drops replies that a newer request overtook. The students
 * array that subject lists are built from arrives through a sticky EventBus event once the
 * fragment is started, and is read only after a student is picked.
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
import android.widget.ImageView;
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
import net.ixvetec.eschool.sharedlib.events.EventPassJsonArray;
import net.ixvetec.eschool.sharedlib.models.Course;
import net.ixvetec.eschool.sharedlib.models.DateInterval;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.models.WallPost;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;
import net.ixvetec.eschool.sharedlib.utils.EndlessRecyclerViewScrollListener;
import net.ixvetec.eschool.sharedlib.utils.ErrorHandler;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.RVEmptyObserver;
import net.ixvetec.eschool.sharedlib.utils.StudentManager;
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;
import net.ixvetec.eschool.sharedlib.utils.WallPostManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentClassesStoriesFragment extends Fragment implements WallPostFragment.WallPostListener {

    private List<WallPost> wallPostsList;
    private WallPostsAdapter wallPostsAdapter;
    private EndlessRecyclerViewScrollListener endlessScrollListener;
    /**
     * dataIsLoaded is false while a request is in flight and blocks scroll loading; reload makes
     * the next reply to the latest request replace the list instead of appending; filterIsSet
     * tells whether a date range is active.
     */
    private boolean dataIsLoaded, reload, filterIsSet;
    private Calendar fromDateFilter, toDateFilter;
    private FloatingActionButton fab;
    private Context context;
    private FrameLayout flRootLayout;
    /**
     * Named values for the boolean stored in filterIsSet and passed to GetClassWallPosts.
     */
    private static final boolean DATE_FILTER_ENABLED = true, DATE_FILTER_DISABLED = false;
    private Fragment currentFragment;
    private SwipeRefreshLayout swipeContainer;
    /**
     * currentPageNumber is the next page to ask for; activeItemPosition is the row whose post
     * screen was opened; selectedSubject indexes subjects (0 is "All"); selectedStudentClassId 0
     * means all students; latestRequest counts requests sent.
     */
    private int currentPageNumber, activeItemPosition, selectedSubject, selectedStudentClassId, latestRequest;
    private String GetClassWallPostsUrl = Api.eschoolApi.GetClassesWallPostsForParent;
    private ProgressBar progressBar;
    /**
     * studentCoursesJsonArray holds the picked student's courses in the same order as subjects,
     * shifted by one for the "All" entry.
     */
    private JSONArray studentsJsonArray, studentCoursesJsonArray;
    private Button btnStudentsFilter, btnSubjectsFilter;
    private ImageView ivStudentPhoto;
    private List<String> subjects;
    private Snackbar postsLoadingProgress;

    public ParentClassesStoriesFragment() {
        // Required empty public constructor
    }

    public static ParentClassesStoriesFragment newInstance() {
        return new ParentClassesStoriesFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The event is sticky, so the last posted students array is delivered as soon as the
        // fragment registers here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister for events.
        EventBus.getDefault().unregister(this);
        // Hides the keyboard for whatever view has focus when the fragment stops.
        Util.hideKeyboard(context, getActivity().getCurrentFocus());
    }

    /**
     * Runs on the main thread, so the field is written on the UI thread that later reads it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventPassJsonArray eventPassJsonArray) {
        studentsJsonArray = eventPassJsonArray.getArray();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getContext();
        CrashReporting.LogActivity(context);
        View view = inflater.inflate(R.layout.fragment_parent_classes_stories, container, false);
        wallPostsList = new ArrayList<>();
        fab = view.findViewById(R.id.fab);
        btnStudentsFilter = view.findViewById(R.id.btn_filter_by_student);
        btnSubjectsFilter = view.findViewById(R.id.btn_filter_by_subject);
        flRootLayout = view.findViewById(R.id.classes_stories_root_layout);
        RecyclerView rvWallPosts = view.findViewById(R.id.rvClassesStories);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        ivStudentPhoto = view.findViewById(R.id.classes_stories_student_photo);
        currentFragment = this;
        progressBar = view.findViewById(R.id.classes_stories_progress);
        View emptyView = view.findViewById(R.id.empty_view);

        dataIsLoaded = false;
        currentPageNumber = 1;
        selectedSubject = 0;
        reload = true;
        // The message should be there forever until the posts are loaded
        postsLoadingProgress = Alerts.SuccessSnackbar(context, flRootLayout, getResources().getString(R.string.loading_posts), 500000);

        wallPostsAdapter = new WallPostsAdapter(wallPostsList);
        wallPostsAdapter.setHasStableIds(false);
        wallPostsAdapter.registerAdapterDataObserver(new RVEmptyObserver(rvWallPosts, emptyView));
        wallPostsAdapter.setOnItemClickListener(new WallPostsAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(View v, int position) {
                // Open the image in a single larger view
                FragmentsManager.ImageViewerFragment(getFragmentManager(), PicManipulationUtility.GetClassStoriesWallPostPictureUrl(wallPostsList.get(position).image_name));

            }

            @Override
            public void onUsersLikedPostClick(View v, int position) {
                WallPostManager.UsersLikedPost(wallPostsList.get(position).teacher_class_post_id, context);
            }

            @Override
            public void onLikeClick(View v, int position) {
                WallPostManager.LikePost(new WallPostManager.LikePostCallback() {
                    @Override
                    public void onLiked(JSONObject responseJson) {
                        // The server reply's PostIsLiked sets the row's like state; optBoolean
                        // yields false when the key is missing.
                        wallPostsAdapter.updateItemLike(position, responseJson.optBoolean("PostIsLiked"));
                    }

                    @Override
                    public void onError(JSONObject responseJson) {
                    }
                }, wallPostsList.get(position).teacher_class_post_id, context);

            }

            @Override
            public void onCommentClick(View v, int position) {
                FragmentsManager.WallPostFragment(getActivity().getSupportFragmentManager(), currentFragment, "classStories", getResources().getString(R.string.wall_post), wallPostsList.get(position).teacher_class_post_id);
                // The row is recorded so onWallPostListenerFinishedEditDialog knows which item to
                // replace when the post screen returns.
                activeItemPosition = position;
            }

            @Override
            public void onShareClick(View v, int position) {

            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context) {
        };
        endlessScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page argument is not used; the fragment's own currentPageNumber is sent, and
                // nothing is sent while a request is still in flight.
                if (dataIsLoaded)
                    GetClassWallPosts(filterIsSet);
            }
        };
        endlessScrollListener.reset(0, false, 7);
        rvWallPosts.setLayoutManager(mLayoutManager);
        rvWallPosts.setHasFixedSize(true);
        // Set adapter on recycler view
        rvWallPosts.setAdapter(wallPostsAdapter);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh keeps every filter and asks for page 1 with reload set, so the reply
                // replaces the list.
                currentPageNumber = 1;
                reload = true;

                GetClassWallPosts(filterIsSet);
            }
        });
        rvWallPosts.addOnScrollListener(endlessScrollListener);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        /*
         * Filter Data Section
         */
        // Default filter toggle
        filterIsSet = false;
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The button toggles: with a date range active it clears it, otherwise it asks for
                // a new interval.
                if (filterIsSet) {
                    clearFilter();
                } else {
                    // Select the date interval for the filter
                    new MaterialDialog.Builder(context)
                            .title(R.string.select_interval)
                            .items(R.array.intervals_array)
                            .itemsCallbackSingleChoice(3, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                    // The chosen list index is turned into a from/to date pair by
                                    // DateUtil.
                                    DateInterval interval = DateUtil.GetDateInterval(which, context);
                                    fromDateFilter = interval.fromDate;
                                    toDateFilter = interval.toDate;
                                    // The list is emptied at once, so old posts don't show while
                                    // the filtered first page loads.
                                    wallPostsAdapter.clear();
                                    filterIsSet = DATE_FILTER_ENABLED;
                                    currentPageNumber = 1;
                                    reload = true;
                                    // The icon changes to undo because the next tap clears the
                                    // filter.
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
                new MaterialDialog.Builder(context)
                        .title(R.string.select_subject)
                        .items(subjects)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                                btnSubjectsFilter.setText(text);
                                // Position 0 is the "All" entry; GetClassWallPosts sends
                                // courseId only when the position is not 0.
                                selectedSubject = position;
                                reload = true;
                                currentPageNumber = 1;
                                GetClassWallPosts(filterIsSet);
                            }
                        })
                        .show();
            }
        });

        btnStudentsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudentManager.PickStudentForParent(new StudentManager.PickStudentForParentCallback() {
                    @Override
                    public void onStudentSelected(Student student) {

                        // This id is later sent as the studentClassId query parameter.
                        selectedStudentClassId = student.PK_Student_Class_ID;

                        btnStudentsFilter.setText(student.StudentNameGradeAndClass());
                        PicManipulationUtility.SetStudentProfilePictureFromImageName(ivStudentPhoto, student.FK_Gender_ID, student.Thumbnail);
                        reload = true;
                        currentPageNumber = 1;
                        // Must run before the request: it reloads this student's courses and
                        // resets selectedSubject to 0, so an old subject index can't point into
                        // another student's course list.
                        populateSubjects();
                        GetClassWallPosts(filterIsSet);
                    }

                    @Override
                    public void onError(JSONObject responseJson) {

                    }
                }, context, getResources().getString(R.string.select_student), true, false);
            }
        });

        // Start state: all students, no subject and no date range.
        btnStudentsFilter.setText(getResources().getString(R.string.all_students));
        ivStudentPhoto.setImageResource(R.drawable.ic_group_36dp);
        // 0 means posts of all students
        selectedStudentClassId = 0;
        populateSubjects();
        GetClassWallPosts(filterIsSet);
        return view;
    }

    /**
     * Builds the subject picker: an "All" entry, then, with a student selected, one entry per
     * course, so subject position p maps to course index p - 1 in GetClassWallPosts.
     */
    private void populateSubjects() {
        // Rebuilt on each call, so entries from a previously picked student don't remain.
        subjects = new ArrayList<>();
        subjects.add(getResources().getString(R.string.all));

        if (selectedStudentClassId == 0) {
            studentCoursesJsonArray = new JSONArray();
        } else {
            // Courses come from the students array that the sticky event delivered.
            studentCoursesJsonArray = getStudentCourses(selectedStudentClassId, studentsJsonArray);

            for (int i = 0; i < studentCoursesJsonArray.length(); ++i) {
                Course course = new Course(studentCoursesJsonArray.optJSONObject(i));
                subjects.add(course.subject_name);
            }
        }
        // The subject filter always goes back to "All" when the student changes.
        selectedSubject = 0;
        btnSubjectsFilter.setText(subjects.get(0));
    }

    /**
     * Linear search for the first student whose PK_Student_Class_ID matches; returns its "Courses"
     * array, or null when no student matches.
     */
    private JSONArray getStudentCourses(int selectedSC_ID, JSONArray studentsJsonArray) {
        Student student;
        for (int i = 0; i < studentsJsonArray.length(); ++i) {
            student = new Student(studentsJsonArray.optJSONObject(i));
            if (student.PK_Student_Class_ID == selectedSC_ID)
                return studentsJsonArray.optJSONObject(i).optJSONArray("Courses");
        }
        return null;
    }

    /**
     * Undoes the date filter: drops both dates, empties the list, restores the date icon and
     * requests page 1 without dates.
     */
    private void clearFilter() {
        fromDateFilter = null;
        toDateFilter = null;
        wallPostsAdapter.clear();
        currentPageNumber = 1;
        filterIsSet = DATE_FILTER_DISABLED;
        reload = true;
        fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_date_range_white_36dp));
        GetClassWallPosts(DATE_FILTER_DISABLED);
    }

    /**
     * Builds the URL from the current filters and posts the page request. Paging, language and
     * page size go in the POST body; date range, student and course go in the query string. A
     * response to the latest request either replaces the list or is appended to it, depending on
     * reload; one to an older request is dropped.
     */
    private void GetClassWallPosts(boolean postIsFiltered) {
        Uri.Builder builtUri = Uri.parse(GetClassWallPostsUrl)
                .buildUpon();

        Map<String, String> params = new HashMap<>();
        // Paging, language and page size go in the POST body, not the URL.
        params.put("pageNumber", String.format("%s", currentPageNumber));
        // use the default system language
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("postsPerPage", "5");

        if (postIsFiltered) {

            // Both dates are set whenever the date filter is on, because the interval dialog sets
            // them before enabling it.
            builtUri.appendQueryParameter("startDate", DateUtil.GetDateFormat_M_D_Y(fromDateFilter));
            builtUri.appendQueryParameter("endDate", DateUtil.GetDateFormat_M_D_Y(toDateFilter));
        }
        if (selectedStudentClassId != 0) {
            builtUri.appendQueryParameter("studentClassId", String.format("%s", selectedStudentClassId));
        }
        if (selectedSubject != 0) {
            try {
                // Example: subject position 2 takes course index 1 and sends its id as courseId.
                // On a JSONException the error is printed and the request goes without courseId.
                builtUri.appendQueryParameter("courseId", String.format("%s", new Course(studentCoursesJsonArray.getJSONObject(selectedSubject - 1)).id));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String url = builtUri.build().toString();
        // Stops onLoadMore from sending another page until this reply arrives.
        dataIsLoaded = false;
        // A reply to a request that a later one overtook (a reload while a page was loading) is
        // dropped, so it is never taken for the later request's page.
        final int request = ++latestRequest;
        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject responseJson) {
                if (request != latestRequest) return;
                swipeContainer.setRefreshing(false);
                dismissLoading();
                // A null, missing or empty "Posts" array counts as no posts.
                if (!responseJson.isNull("Posts") && responseJson.optJSONArray("Posts").length() > 0) {
                    JSONArray wallPostsJsonArray = responseJson.optJSONArray("Posts");
                    if (reload) {
                        reload = false;
                        // The scroll listener is reset along with the list, so paging starts over
                        // for the new result set.
                        endlessScrollListener.reset(0, false, 7);
                        currentPageNumber = 1;
                        wallPostsAdapter.clear();
                        wallPostsAdapter.addAll(WallPost.fromJson(wallPostsJsonArray));
                    } else {
                        wallPostsAdapter.addAll(WallPost.fromJson(wallPostsJsonArray));
                    }
                    // Advances only when posts arrived: after page 1 fills, the next scroll asks
                    // for page 2, while an empty page is asked for again.
                    currentPageNumber++;
                } else {
                    // An empty reply to a reload still clears the old posts, so a filter with no
                    // matches shows an empty list.
                    if (reload) {
                        reload = false;
                        endlessScrollListener.reset(0, false, 7);
                        currentPageNumber = 1;
                        wallPostsAdapter.clear();
                    }
                }
                dataIsLoaded = true;
            }

            @Override
            public void onStatusFail(JSONObject responseJson) {
                if (request != latestRequest) return;
                // Re-enables scroll loading so a later scroll can retry; a reply without "Status"
                // passes 100 to the error handler.
                dataIsLoaded = true;
                swipeContainer.setRefreshing(false);
                dismissLoading();
                ErrorHandler err = new ErrorHandler(context, getActivity());
                err.HandleError(responseJson.optInt("Status", 100));

            }
        }, Request.Method.POST, url, params, context, false, flRootLayout);
        // Runs right after the request is queued: the first page shows the progress bar, and later
        // pages show the snackbar.
        if (currentPageNumber == 1) {
            progressBar.setVisibility(View.VISIBLE);
            // A reload drops the reply of a page still loading, so that page's snackbar goes here.
            postsLoadingProgress.dismiss();
        } else {
            postsLoadingProgress.show();
        }
    }

    /**
     * Called before currentPageNumber is advanced, so it hides the same indicator the request
     * showed.
     */
    public void dismissLoading() {
        if (currentPageNumber == 1)
            progressBar.setVisibility(View.GONE);
        else
            postsLoadingProgress.dismiss();
    }

    /**
     * The index argument is not used; the row recorded in onCommentClick gets the returned post.
     */
    @Override
    public void onWallPostListenerFinishedEditDialog(int index, WallPost newWallPost, String caller) {
        // No post comes back when the post screen closed before its post loaded.
        if (newWallPost != null)
            wallPostsAdapter.updateItem(activeItemPosition, newWallPost);
    }
}
