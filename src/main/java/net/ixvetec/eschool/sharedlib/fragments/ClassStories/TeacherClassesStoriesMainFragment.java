/*
 * Shows a teacher's class wall posts in a paged, pull-to-refresh list, filtered by a picked class
 * and an optional date range. Every load goes through GetClassWallPosts, which posts one page
 * request and, on reply, either replaces the list (when the reload field is set) or appends to it,
 * then advances currentPageNumber. Lifecycle, swipe refresh, the class picker, the date picker,
 * the new-post activity result and the comment screen's result restart from page 1 by setting
 * reload and currentPageNumber before calling it. Endless scrolling asks for the next page only
 * when no request is in flight. The views and list created in onCreateView are used by onStart and
 * every callback.
 */
package net.ixvetec.eschool.sharedlib.fragments.ClassStories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.activities.Teacher.NewWallPostActivity;
import net.ixvetec.eschool.sharedlib.adapters.ClassStories.WallPostsAdapter;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassesPickerFragment;
import net.ixvetec.eschool.sharedlib.models.TeacherClass;
import net.ixvetec.eschool.sharedlib.models.WallPost;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.EndlessRecyclerViewScrollListener;
import net.ixvetec.eschool.sharedlib.utils.FragmentsManager;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;
import net.ixvetec.eschool.sharedlib.utils.RVEmptyObserver;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;
import net.ixvetec.eschool.sharedlib.utils.WallPostManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for the class picker, the comment screen and the date range picker. The
 * picker and the comment screen are opened with this fragment and the tag
 * "TeacherClassesStoriesFragment", which the class picker callback checks.
 */
public class TeacherClassesStoriesMainFragment extends Fragment implements TeacherClassesPickerFragment.TeacherClassesPickerDialogListener, WallPostFragment.WallPostListener, DatePickerDialog.OnDateSetListener {

    private WallPostsAdapter wallPostsAdapter;
    /**
     * Backing list given to the adapter. The click handlers look posts up here by adapter
     * position, so it must stay in the adapter's order.
     */
    private List<WallPost> wallPostsList;

    /**
     * False while a page request is in flight, and true again once it answers with success or
     * failure. Endless scrolling only fetches when it is true, so one scroll burst sends one
     * request.
     */
    private boolean dataIsLoaded;

    private Button btnTeacherClassFilter;
    private FloatingActionButton fabFilterByDate;
    private SwipeRefreshLayout swipeContainer;
    private FrameLayout flRootLayout;

    private EndlessRecyclerViewScrollListener endlessScrollListener;

    private Context context;

    /**
     * Range bounds as month/day/year with no zero padding. They are set by onDateSet, nulled by
     * clearFilter, and only sent when filterIsSet.
     */
    private String fromDate;
    private String toDate;

    private boolean filterIsSet;

    private Fragment currentFragment;
    private FragmentManager fragmentManager;

    private TeacherClass currentTeacherClass;

    /**
     * When true, the next successful reply replaces the list instead of appending to it. It stays
     * true after a failed reply, so the retry still replaces.
     */
    private boolean reload;
    /**
     * Page number sent with the next request. It starts at 1 and is advanced only after a reply
     * that has posts.
     */
    private int currentPageNumber;
    /**
     * Count of sent requests. Each callback compares its own number to it to drop overtaken
     * replies.
     */
    private int latestRequest;

    /**
     * Zero means no class filter, and the teacherClassId query parameter is then left out.
     */
    private int selectedTeacherClassId;

    /**
     * Position of the post whose comment screen was opened last. The comment screen's result
     * updates the post at this position.
     */
    private int activeItemPosition;

    private String GetClassWallPostsUrl;

    private ProgressBar progressBar;
    /**
     * Shown while a page after the first loads. It is dismissed by dismissLoading, or when a page
     * 1 request goes out.
     */
    private Snackbar postsLoadingProgress;

    /**
     * A named false, passed to GetClassWallPosts so the request leaves out the date range.
     */
    private static final boolean DATE_FILTER_DISABLED = false;

    public TeacherClassesStoriesMainFragment() {
        // Endpoint for every page request. Filters are appended to it as query parameters.
        GetClassWallPostsUrl = Api.erpApi.GetClassesWallPostsForTeacher;
    }

    /**
     * Serializes the class to JSON for onStart to read back. The two button flags are stored only
     * alongside a class. With a null class the bundle is empty, and onCreateView's defaults of
     * true show both the class filter and the add button.
     */
    public static TeacherClassesStoriesMainFragment newInstance(TeacherClass teacherClass, boolean filterByClassButtonEnabled, boolean addPostButtonEnabled) {

        Bundle args = new Bundle();

        if (teacherClass != null) {
            final String selectedTeacherClassJsonObject = new Gson().toJson(teacherClass);

            args.putString("selectedTeacherClassJsonObject", selectedTeacherClassJsonObject);
            args.putBoolean("filterByClassButtonEnabled", filterByClassButtonEnabled);
            args.putBoolean("addPostButtonEnabled", addPostButtonEnabled);
        }


        TeacherClassesStoriesMainFragment fragment = new TeacherClassesStoriesMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // There are three cases. A stored class selects it and reloads; arguments without a class
        // reload page 1 on every start; and no arguments at all loads only while the list is
        // empty. Any exception, such as a failed parse, falls back to a page 1 reload with the
        // current filters.
        try {
            if (this.getArguments() != null) {

                if (!this.getArguments().getString("selectedTeacherClassJsonObject", "").equals("")) {


                    currentTeacherClass = new TeacherClass();
                    // The parsed class replaces the placeholder, and its id becomes the class
                    // filter sent with the request.
                    currentTeacherClass = new Gson().fromJson(getArguments().getString("selectedTeacherClassJsonObject", ""), TeacherClass.class);
                    selectedTeacherClassId = currentTeacherClass.PK_Teacher_Class_ID;

                    btnTeacherClassFilter.setText(currentTeacherClass.TeacherGradeAndClass(getResources().getString(R.string.all_classes)));

                    reload = true;
                    currentPageNumber = 1;
                    GetClassWallPosts(filterIsSet);
                } else {

                    // Both branches reload page 1, so with arguments present each start refreshes
                    // the list whatever it holds.
                    if (wallPostsList.size() == 0) {
                        currentPageNumber = 1;
                        reload = true;
                        GetClassWallPosts(filterIsSet);
                    } else {
                        currentPageNumber = 1;
                        reload = true;
                        GetClassWallPosts(filterIsSet);
                    }
                }
            } else {
                if (wallPostsList.size() == 0) {
                    currentPageNumber = 1;
                    reload = true;
                    GetClassWallPosts(filterIsSet);
                }
            }
        } catch (Exception ex) {
            currentPageNumber = 1;
            reload = true;
            GetClassWallPosts(filterIsSet);
        }

    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept for later callbacks, which use it for alerts, drawables and requests.
        context = getContext();
        CrashReporting.LogActivity(context);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_teacher_classes_stories, container, false);


        // A fresh list is made on each view creation, and the adapter below is built on it.
        wallPostsList = new ArrayList<>();


        fabFilterByDate = view.findViewById(R.id.fab);

        FloatingActionButton fabAddPost = view.findViewById(R.id.fab_add_post);

        final RecyclerView rvClassStories = view.findViewById(R.id.rvClassesStories);

        flRootLayout = view.findViewById(R.id.classes_stories_root_layout);
        LinearLayout layoutFilterByClass = view.findViewById(R.id.layout_filter_by_class);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        ImageView classPhoto;


        btnTeacherClassFilter = view.findViewById(R.id.btn_filter_by_class);

        currentFragment = this;

        classPhoto = view.findViewById(R.id.classes_stories_class_photo);


        progressBar = view.findViewById(R.id.classes_stories_progress);

        final View emptyView = view.findViewById(R.id.empty_view);

        // The activity's manager, used to open the comment screen and the class picker over this
        // fragment.
        fragmentManager = getActivity().getSupportFragmentManager();

        // Placeholder class until one is picked. The add-post button refuses any class whose id is
        // 0.
        currentTeacherClass = new TeacherClass();

        // Both flags default to true when they are missing from the arguments.
        if (getArguments() != null) {

            if (getArguments().getBoolean("filterByClassButtonEnabled", true)) {
                layoutFilterByClass.setVisibility(View.VISIBLE);
            } else {
                layoutFilterByClass.setVisibility(View.GONE);
            }

            if (getArguments().getBoolean("addPostButtonEnabled", true)) {
                fabAddPost.setVisibility(View.VISIBLE);
            } else {
                fabAddPost.setVisibility(View.GONE);
            }
        }


        // Each new view starts with no date filter, no class filter, and no request counted as
        // loaded.
        filterIsSet = false;
        dataIsLoaded = false;

        selectedTeacherClassId = 0;

        postsLoadingProgress = Alerts.SuccessSnackbar(context, flRootLayout, getResources().getString(R.string.loading_posts), 500000);


        wallPostsAdapter = new WallPostsAdapter(wallPostsList);

        wallPostsAdapter.setHasStableIds(false);
        wallPostsAdapter.registerAdapterDataObserver(new RVEmptyObserver(rvClassStories, emptyView));

        wallPostsAdapter.setOnItemClickListener(new WallPostsAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(View itemView, int position) {
                FragmentsManager.ImageViewerFragment(getFragmentManager(), PicManipulationUtility.GetClassStoriesWallPostPictureUrl(wallPostsList.get(position).image_name));
            }

            @Override
            public void onUsersLikedPostClick(View itemView, final int position) {

                WallPostManager.UsersLikedPost(wallPostsList.get(position).teacher_class_post_id, context);
            }

            @Override
            public void onLikeClick(View itemView, final int position) {
                // The reply's PostIsLiked flag sets the like state of the tapped row only, without
                // reloading the list.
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
            public void onCommentClick(View itemView, final int position) {

                // The position is stored after the comment screen opens. Its result arrives later
                // in onWallPostListenerFinishedEditDialog, which updates this row.
                FragmentsManager.WallPostFragment(fragmentManager, currentFragment, "TeacherClassesStoriesFragment", getResources().getString(R.string.wall_post), wallPostsList.get(position).teacher_class_post_id);
                activeItemPosition = position;
            }

            @Override
            public void onShareClick(View itemView, int position) {

            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
        };

        // The next page comes from currentPageNumber rather than the listener's page argument.
        // Nothing is sent while a request is still in flight.
        endlessScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (dataIsLoaded) {
                    GetClassWallPosts(filterIsSet);
                }

            }
        };

        // Reset with the same arguments that are used whenever a reload's reply arrives.
        endlessScrollListener.reset(0, false, 7);


        // Attach the layout manager to the recycler view
        rvClassStories.setLayoutManager(linearLayoutManager);
        rvClassStories.setHasFixedSize(true);
        rvClassStories.setAdapter(wallPostsAdapter);


        // Pull to refresh keeps the class and date filters and replaces the list from page 1.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPageNumber = 1;
                reload = true;

                GetClassWallPosts(filterIsSet);
            }
        });

        rvClassStories.addOnScrollListener(endlessScrollListener);

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        fabFilterByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button toggles. With a range set it clears the range; otherwise it opens the
                // range picker starting at today.
                if (filterIsSet) {
                    clearFilter();
                } else {

                    Calendar now = Calendar.getInstance();

                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            TeacherClassesStoriesMainFragment.this,
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH),
                            now.get(Calendar.DAY_OF_MONTH)
                    );
                    dpd.show(TeacherClassesStoriesMainFragment.this.getActivity().getFragmentManager(), "Datepickerdialog");
                }
            }
        });

        fabAddPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // New posts need a class. With no class picked (id 0), an error is shown instead.
                if (currentTeacherClass.PK_Teacher_Class_ID == 0) {
                    Alerts.ErrorNoClassSelected(context, flRootLayout);

                } else {
                    Intent intent = new Intent(getActivity(), NewWallPostActivity.class);

                    intent.putExtra("FK_Teacher_Class_ID", currentTeacherClass.PK_Teacher_Class_ID);
                    intent.putExtra("Teacher_Class_Name", currentTeacherClass.TeacherGradeAndClass(""));

                    // Request code 1 is the one onActivityResult checks.
                    startActivityForResult(intent, 1);

                }

            }
        });

        btnTeacherClassFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The tag passed here is what onTeacherClassesPickerFinishedEditDialog compares
                // before it acts.
                FragmentsManager.TeacherClassesPickerFragment(
                        fragmentManager,
                        context,
                        getResources().getString(R.string.select_class),
                        "TeacherClassesStoriesFragment",
                        currentFragment,
                        true);


            }
        });

        btnTeacherClassFilter.setText(getResources().getString(R.string.all_classes));

        classPhoto.setImageResource(R.drawable.ic_people_accent_color_48dp);


        return view;
    }


    @Override
    public void onDateSet(DatePickerDialog view, int startYear, int startMonthOfYear, int startDayOfMonth, int endYear, int endMonthOfYear, int endDayOfMonth) {
        // Calendar months are zero-based, hence the +1. The result is month/day/year without
        // padding; for example, month 0 and day 5 give a string starting "1/5/".
        fromDate = String.format("%s/%s/%s", startMonthOfYear + 1, startDayOfMonth, startYear);
        toDate = String.format("%s/%s/%s", endMonthOfYear + 1, endDayOfMonth, endYear);

        // The list is cleared at once, the icon turns into undo, and page 1 is fetched with the
        // range.
        wallPostsAdapter.clear();
        filterIsSet = true;
        currentPageNumber = 1;
        reload = true;

        fabFilterByDate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_undo_white_24dp));
        GetClassWallPosts(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {

                // An empty list is left as it is here, and the success alert shows either way.
                if (wallPostsList.size() != 0) {

                    currentPageNumber = 1;
                    reload = true;
                    GetClassWallPosts(filterIsSet);
                }

                Alerts.PostAdded(context, flRootLayout);
            }
        }
    }

    /**
     * Reverses onDateSet. It drops the range, restores the date icon, and refetches page 1 with
     * only the class filter.
     */
    private void clearFilter() {
        fromDate = null;
        toDate = null;

        wallPostsAdapter.clear();
        currentPageNumber = 1;

        filterIsSet = false;
        reload = true;

        fabFilterByDate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_date_range_white_36dp));

        GetClassWallPosts(DATE_FILTER_DISABLED);

    }

    @Override
    public void onTeacherClassesPickerFinishedEditDialog(int position, TeacherClass teacherClass, String caller) {


        // Results from pickers opened with other tags are ignored.
        if (caller.equals("TeacherClassesStoriesFragment")) {
            currentTeacherClass = teacherClass;
            // Kept in the arguments too, which onStart reads on every start, so coming back to
            // this screen keeps the picked class.
            getArguments().putString("selectedTeacherClassJsonObject", new Gson().toJson(teacherClass));
            selectedTeacherClassId = currentTeacherClass.PK_Teacher_Class_ID;

            btnTeacherClassFilter.setText(currentTeacherClass.TeacherGradeAndClass(getResources().getString(R.string.all_classes)));


            reload = true;
            currentPageNumber = 1;
            GetClassWallPosts(filterIsSet);
        }
    }


    /**
     * Builds and sends one page request. Paging state lives in fields: currentPageNumber is the
     * page sent, and reload marks that the result replaces the list instead of being appended.
     * Callers that restart from page 1 set both fields before calling. Only the latest request's
     * result is used; one that a later request overtook is dropped.
     */
    private void GetClassWallPosts(boolean filter) {

        final Uri.Builder builder = Uri.parse(GetClassWallPostsUrl).buildUpon();

        Map<String, String> params = new HashMap<>();
        // Paging and language go in the POST body, at five posts per page. The filters go in the
        // query string.
        params.put("pageNumber", String.format("%s", currentPageNumber));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("postsPerPage", "5");

        // The range is only sent when asked for, so a kept range is left out by calls that pass
        // false.
        if (filter) {
            builder.appendQueryParameter("startDate", fromDate);
            builder.appendQueryParameter("endDate", toDate);
        }

        if (selectedTeacherClassId != 0) {
            builder.appendQueryParameter("teacherClassId", String.format("%s", selectedTeacherClassId));
        }

        final String url = builder.build().toString();

        // Blocks endless scrolling until this request answers.
        dataIsLoaded = false;


        // A reply to a request that a later one overtook (a reload while a page was loading, or
        // onStart's and onActivityResult's reloads) is dropped, so it is never taken for the later
        // request's page.
        final int request = ++latestRequest;
        VolleyRequest.VolleyCallback callback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                // For a stale reply, nothing touches the views or the paging state.
                if (request != latestRequest) return;

                swipeContainer.setRefreshing(false);

                // Runs before currentPageNumber is advanced, so it still sees the page that was
                // sent and hides the matching indicator.
                dismissLoading();

                // For a reply with posts, a reload resets the scroll listener and replaces the
                // list; otherwise the posts are appended.
                if (!response.isNull("Posts") && response.optJSONArray("Posts").length() > 0) {
                    JSONArray teacherClassPosts = response.optJSONArray("Posts");

                    if (reload) {
                        reload = false;
                        endlessScrollListener.reset(0, false, 7);
                        currentPageNumber = 1;
                        wallPostsAdapter.clear();
                        wallPostsAdapter.addAll(WallPost.fromJson(teacherClassPosts));
                    } else
                        wallPostsAdapter.addAll(WallPost.fromJson(teacherClassPosts));

                    // For example, a reload sends page 1 and gets five posts, which leaves
                    // currentPageNumber at 2 for the next scroll.
                    currentPageNumber++;
                } else {
                    // With no posts, a reload still empties the list, so a filter with no matches
                    // shows nothing. An empty later page changes nothing, and the same page is
                    // asked for on the next scroll.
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
            public void onStatusFail(JSONObject response) {
                if (request != latestRequest) return;

                // Re-enables scrolling. The page number and reload flag are unchanged, so the next
                // request repeats this one.
                dataIsLoaded = true;

                swipeContainer.setRefreshing(false);
                dismissLoading();

                Alerts.ErrorLoadingData(context, flRootLayout);
            }
        };

        VolleyRequest.getJsonResponse(callback, Request.Method.POST, url, params, context, false, flRootLayout);

        // Page 1 uses the full progress bar, and later pages use the snackbar.
        if (currentPageNumber == 1) {
            progressBar.setVisibility(View.VISIBLE);
            // A reload drops the reply of a page still loading, so that page's snackbar goes here.
            postsLoadingProgress.dismiss();
        } else {
            postsLoadingProgress.show();
        }

    }

    /**
     * Hides whichever indicator GetClassWallPosts showed for the current page number.
     */
    public void dismissLoading() {

        if (currentPageNumber == 1) {
            progressBar.setVisibility(View.GONE);
        } else {
            postsLoadingProgress.dismiss();
        }
    }

    @Override
    public void onWallPostListenerFinishedEditDialog(int index, WallPost wallPost, String caller) {


        // A returned post replaces the row at activeItemPosition. A null post is taken as deleted,
        // so the list reloads from page 1 with the current filters and a deletion alert shows.
        if (wallPost != null) {
            wallPostsAdapter.updateItem(activeItemPosition, wallPost);

        } else {
            reload = true;
            currentPageNumber = 1;
            GetClassWallPosts(filterIsSet);

            Alerts.PostDeleted(this.context, null);
        }


    }
}
