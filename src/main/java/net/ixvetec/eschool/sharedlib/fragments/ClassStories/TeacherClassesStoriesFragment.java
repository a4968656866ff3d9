/*
 * Shows a teacher's class wall posts in a paged list that can be narrowed to one class and to a
 * date range, and lets the teacher like, comment on, view and add posts. onCreateView builds the
 * views, adapter and listeners. Then onStart, swipe refresh, the class picker, the date picker,
 * the new-post activity and the post dialog each set the page to 1, mark a reload and call
 * GetClassWallPosts. GetClassWallPosts sends the page and filters, and its reply either replaces
 * or extends the adapter's list. The fields currentPageNumber, reload, dataIsLoaded and
 * latestRequest are shared by all these paths and coordinate paging, so a new caller should set
 * them the same way.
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
import net.ixvetec.eschool.sharedlib.adapters.ClassStories.WallPostsClassDetailsAdapter;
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
import net.ixvetec.eschool.sharedlib.utils.Util;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;
import net.ixvetec.eschool.sharedlib.utils.WallPostManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives three kinds of result: a class picked in the class picker, a post edited or deleted in
 * the post dialog, and a date range set in the range picker.
 */
public class TeacherClassesStoriesFragment extends Fragment
        implements TeacherClassesPickerFragment.TeacherClassesPickerDialogListener,
        WallPostFragment.WallPostListener,
        DatePickerDialog.OnDateSetListener {

    private Context context;
    private List<WallPost> wallPostsList;
    private EndlessRecyclerViewScrollListener endlessScrollListener;
    /**
     * Page sent as pageNumber. It goes up by one after each reply that has posts, so the next
     * scroll asks for the following page, and it is set back to 1 for every reload.
     */
    private int currentPageNumber;
    private WallPostsClassDetailsAdapter wallPostsAdapter;
    /**
     * Zero means no class filter, and the teacherClassId query parameter is then left out.
     */
    private int selectedTeacherClassId;
    /**
     * Whether a date range is applied; it also decides whether the date button opens the picker or
     * clears the range.
     */
    private boolean filterIsSet;
    /**
     * Stays false while a request is in flight. onLoadMore checks it, so scrolling cannot start a
     * second page request before the first reply is handled.
     */
    private boolean dataIsLoaded;
    /**
     * When true, the next reply replaces the list instead of appending to it.
     */
    private boolean reload;
    /**
     * Counts the requests issued; a reply is handled only when its own number still equals this
     * counter.
     */
    private int latestRequest;
    private FloatingActionButton fabFilterByDate;
    private FloatingActionButton fabAddPost;
    private FrameLayout flRootLayout;
    private SwipeRefreshLayout swipeContainer;

    private static final boolean DATE_FILTER_ENABLED = true;
    private static final boolean DATE_FILTER_DISABLED = false;

    private String fromDate;
    private String toDate;

    /**
     * Row whose comment dialog was opened, so the dialog's result updates that row.
     */
    private int activeItemPosition;

    private Button btnTeacherClassFilter;

    private ImageView ivClassPhoto;

    /**
     * Long-lived snackbar shown while any page after the first loads.
     */
    private Snackbar postsLoadingProgress;

    private Fragment currentFragment;

    private TeacherClass currentTeacherClass;

    private FragmentManager fragmentManager;

    /**
     * Base URL; filters are added as query parameters on each request.
     */
    private String GetClassWallPostsUrl = Api.erpApi.GetClassesWallPostsForTeacher;

    private ProgressBar progressBar;

    /**
     * Arguments are stored only when a class is given. Otherwise the bundle stays empty, so
     * onCreateView's getBoolean defaults show both the class filter and the add button, and
     * onStart finds no class string.
     */
    public static TeacherClassesStoriesFragment newInstance(TeacherClass currentTeacherClass,
                                                            boolean filterByClassButtonEnabled,
                                                            boolean addPostButtonEnabled) {
        TeacherClassesStoriesFragment f = new TeacherClassesStoriesFragment();
        Bundle args = new Bundle();

        if (currentTeacherClass != null){
            // The class is stored as Gson JSON so that the Bundle only has to hold a string.
            args.putString("selectedTeacherClassJsonObject", new Gson().toJson(currentTeacherClass));
            args.putBoolean("filterByClassButtonEnabled", filterByClassButtonEnabled);
            args.putBoolean("addPostButtonEnabled", addPostButtonEnabled);
        }

        f.setArguments(args);

        return f;
    }

    //region override_lifecycle
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (getArguments() != null) {
                // A stored class restores the filter's id and button label, then reloads page 1
                // whatever the list currently holds.
                if(!getArguments().getString("selectedTeacherClassJsonObject", "").equals("")){
                    currentTeacherClass = new TeacherClass();
                    currentTeacherClass = new Gson().fromJson(getArguments().getString("selectedTeacherClassJsonObject", ""), TeacherClass.class);
                    selectedTeacherClassId = currentTeacherClass.PK_Teacher_Class_ID;
                    btnTeacherClassFilter.setText(currentTeacherClass.TeacherGradeAndClass(getResources().getString(R.string.all_classes)));

                    reload = true;
                    currentPageNumber = 1;
                    GetClassWallPosts(filterIsSet);
                }
                else {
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
                // Without an arguments bundle, posts are fetched only when the list is empty, so a
                // restart keeps the posts already shown.
                if(wallPostsList.size() == 0){
                    currentPageNumber = 1;
                    reload = true;
                    GetClassWallPosts(filterIsSet);
                }
            }
        }
        catch (Exception ex){
            // If restoring the class throws, the screen still loads page 1 with the current date
            // filter.
            currentPageNumber = 1;
            reload = true;
            GetClassWallPosts(filterIsSet);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard for whatever view has focus when the screen stops.
        Util.hideKeyboard(context, getActivity().getCurrentFocus());
    }
    //endregion

    //region Override_Events
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The context field is set here, and every later use depends on onCreateView having run
        // first.
        CrashReporting.LogActivity(context = getContext());

        View view = inflater.inflate(R.layout.fragment_teacher_classes_stories, container, false);

        // The adapter is given this list, and the click handlers read posts from it by adapter
        // position.
        wallPostsList = new ArrayList<>();

        fabFilterByDate = view.findViewById(R.id.fab);
        fabAddPost = view.findViewById(R.id.fab_add_post);
        flRootLayout = view.findViewById(R.id.classes_stories_root_layout);
        RecyclerView recyclerView = view.findViewById(R.id.rvClassesStories);
        LinearLayout filterLayout = view.findViewById(R.id.layout_filter_by_class);

        //region views_initialization
        swipeContainer = view.findViewById(R.id.swipeContainer);
        btnTeacherClassFilter = view.findViewById(R.id.btn_filter_by_class);
        ivClassPhoto = view.findViewById(R.id.classes_stories_class_photo);
        currentFragment = this;
        progressBar = view.findViewById(R.id.classes_stories_progress);
        View emptyView = view.findViewById(R.id.empty_view);
        fragmentManager = getActivity().getSupportFragmentManager();
        // Gives the add-post check an object before any class has been picked.
        currentTeacherClass = new TeacherClass();
        //endregion

        if (getArguments() != null){

            // A missing key defaults to true, so the control is shown.
            if(getArguments().getBoolean("filterByClassButtonEnabled", true)){
                filterLayout.setVisibility(View.VISIBLE);
            } else {
                filterLayout.setVisibility(View.GONE);
            }

            if(getArguments().getBoolean("addPostButtonEnabled", true)){
                fabAddPost.setVisibility(View.VISIBLE);
            } else {
                fabAddPost.setVisibility(View.GONE);
            }
        }

        filterIsSet = false;
        dataIsLoaded = false;
        selectedTeacherClassId = 0;
        // Built once. GetClassWallPosts shows it and dismissLoading hides it, using the current
        // page number to decide.
        postsLoadingProgress = Alerts.SuccessSnackbar(context, flRootLayout, getResources().getString(R.string.loading_posts), 500000);

        wallPostsAdapter = new WallPostsClassDetailsAdapter(wallPostsList);
        wallPostsAdapter.setHasStableIds(false);
        // RVEmptyObserver receives the adapter's change events together with the list and the
        // empty view.
        wallPostsAdapter.registerAdapterDataObserver(new RVEmptyObserver(recyclerView, emptyView));

        wallPostsAdapter.setOnItemClickListener(new WallPostsClassDetailsAdapter.OnItemClickListener() {

            @Override
            public void onImageClick(View itemView, int position) {
                FragmentsManager.ImageViewerFragment(getFragmentManager()
                        ,PicManipulationUtility.GetClassStoriesWallPostPictureUrl(wallPostsList.get(position).image_name ));
            }

            @Override
            public void onUsersLikedPostClick(View item, int position) {
                WallPost wallPost = wallPostsList.get(position);
                WallPostManager.UsersLikedPost(wallPost.teacher_class_post_id, context);
            }

            @Override
            public void onLikeClick(View itemView, final int position) {
                WallPost wallPost = wallPostsList.get(position);
                // On success, the row's like state is set from the reply's PostIsLiked field.
                WallPostManager.LikePost(new WallPostManager.LikePostCallback() {
                    @Override
                    public void onLiked(JSONObject response) {
                        wallPostsAdapter.updateItemLike(position, response.optBoolean("PostIsLiked"));
                    }

                    @Override
                    public void onError(JSONObject error) {

                    }
                }, wallPost.teacher_class_post_id, context);
            }

            @Override
            public void onCommentClick(View itemView, final int position) {
                // Opens the post dialog for that post, passing this fragment and the caller tag.
                // Its result arrives in onWallPostListenerFinishedEditDialog.
                FragmentsManager.WallPostFragment(fragmentManager
                        ,currentFragment
                        ,"TeacherClassesStoriesFragment"
                        ,getResources().getString(R.string.wall_post)
                        , wallPostsList.get(position).teacher_class_post_id);
                activeItemPosition = position;

            }

            @Override
            public void onShareClick(View itemView, int position) {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {

        };

        // Kept as a field so it can be reset when the list is reloaded
        endlessScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page requested comes from currentPageNumber, not from the listener's page
                // argument.
                if (dataIsLoaded) {
                    GetClassWallPosts(filterIsSet);
                }
            }
        };
        // The same reset that GetClassWallPosts makes on every reload.
        endlessScrollListener.reset(0,false, 7);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(wallPostsAdapter);

        //region onSwipe:
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads page 1 and keeps the current date and class filters.
                currentPageNumber = 1;
                reload = true;
                GetClassWallPosts(filterIsSet);
            }
        });
        //endregion

        recyclerView.addOnScrollListener(endlessScrollListener);

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        fabFilterByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a range is set, the button clears it; otherwise it opens the range picker
                // starting at today.
                if(filterIsSet){
                    clearFilter();
                }else{

                    Calendar now = Calendar.getInstance();

                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            TeacherClassesStoriesFragment.this,
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH),
                            now.get(Calendar.DAY_OF_MONTH)
                     );

                    dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
                }

            }
        });

        fabAddPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting needs a picked class, and an id of 0 means none is picked.
                if(currentTeacherClass.PK_Teacher_Class_ID == 0){
                    Alerts.ErrorNoClassSelected(context, flRootLayout);
                } else {
                    Intent myIntent = new Intent(getActivity(), NewWallPostActivity.class);
                    myIntent.putExtra("FK_Teacher_Class_ID", currentTeacherClass.PK_Teacher_Class_ID);
                    myIntent.putExtra("Teacher_Class_Name", currentTeacherClass.TeacherGradeAndClass(""));
                    // Request code 1 is the code that onActivityResult checks.
                    startActivityForResult(myIntent, 1);
                }
            }
        });

        btnTeacherClassFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentsManager.TeacherClassesPickerFragment(fragmentManager, context,
                        getResources().getString(R.string.select_class)
                        , "TeacherClassesStoriesFragment",
                        currentFragment, true);
            }
        });

        btnTeacherClassFilter.setText(getResources().getString(R.string.all_classes));
        ivClassPhoto.setImageResource(R.drawable.ic_people_accent_color_48dp);

        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {
        // The picker's month is 0-based, hence the +1. The result is month/day/year with no zero
        // padding, so month index 0 and day 7 give "1/7/" followed by the year.
        fromDate = String.format("%s/%s/%s",(monthStart + 1),dayStart,yearStart);
        toDate = String.format("%s/%s/%s",(monthEnd + 1),dayEnd,yearEnd);

        // Cleared at once so unfiltered posts are not shown while the filtered first page loads.
        wallPostsAdapter.clear();
        filterIsSet = DATE_FILTER_ENABLED;
        currentPageNumber = 1;
        reload = true;

        fabFilterByDate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_undo_white_24dp));

        GetClassWallPosts(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // An empty list is not reloaded here; only the added-post alert is shown.
                if(wallPostsList.size() != 0){
                    currentPageNumber = 1;
                    reload = true;
                    GetClassWallPosts(filterIsSet);
                }
                Alerts.PostAdded(context, flRootLayout);
            }
        }
    }

    @Override
    public void onWallPostListenerFinishedEditDialog(int index, WallPost wallPost, String caller) {
        // A non-null post replaces the remembered row. A null post is treated as a deletion: page
        // 1 is reloaded and the deleted alert is shown.
        if (wallPost != null) {
            wallPostsAdapter.updateItem(activeItemPosition, wallPost);
        }
        else {
            reload = true;
            currentPageNumber = 1;
            GetClassWallPosts(filterIsSet);
            Alerts.PostDeleted(context, null);
        }
    }
    //endregion

    //region Private_Methods
    private void clearFilter(){
        // Undoes onDateSet step by step: the dates are nulled, the list is cleared, the range icon
        // is restored and unfiltered page 1 is fetched.
        fromDate = null;
        toDate = null;

        wallPostsAdapter.clear();
        currentPageNumber = 1;
        filterIsSet = DATE_FILTER_DISABLED;
        reload = true;

        fabFilterByDate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_date_range_white_36dp));

        GetClassWallPosts(DATE_FILTER_DISABLED);
    }
    //endregion

    //region Public_Methods
    @Override
    public void onTeacherClassesPickerFinishedEditDialog(int position, TeacherClass selectedTeacherClass, String caller) {
        // Only picks tagged with this screen's caller string are handled, which is the same tag
        // passed when the picker is opened.
        if(caller.equals("TeacherClassesStoriesFragment")){
            currentTeacherClass = selectedTeacherClass;
            // Kept in the arguments too, which onStart reads on every start, so coming back to
            // this screen keeps the picked class.
            getArguments().putString("selectedTeacherClassJsonObject", new Gson().toJson(selectedTeacherClass));
            selectedTeacherClassId = selectedTeacherClass.PK_Teacher_Class_ID;
            btnTeacherClassFilter.setText(selectedTeacherClass.TeacherGradeAndClass(getResources().getString(R.string.all_classes)));

            reload = true;
            currentPageNumber = 1;
            GetClassWallPosts(filterIsSet);
        }
    }
    //endregion

    private void GetClassWallPosts(boolean dateFilterIsTrue) {
        Uri.Builder URL = Uri.parse(GetClassWallPostsUrl).buildUpon();
        Map<String, String> parameters = new HashMap<>();

        // Paging values travel as request parameters, five posts per page, while the filters go
        // into the URL query.
        parameters.put("pageNumber", String.format("%s", currentPageNumber));
        parameters.put("lang", Locale.getDefault().getLanguage());
        parameters.put("postsPerPage", "5");

        if(dateFilterIsTrue){
            // Uses the month/day/year strings built in onDateSet.
            URL.appendQueryParameter("startDate", fromDate);
            URL.appendQueryParameter("endDate", toDate);
        }
        if(selectedTeacherClassId != 0)
            URL.appendQueryParameter("teacherClassId", String.format("%s", selectedTeacherClassId));

        String WallPostsUrl = URL.build().toString();

        // Blocks onLoadMore until this reply is handled.
        dataIsLoaded = false;
        // A reply to a request that a later one overtook (a reload while a page was loading, or
        // onStart's and onActivityResult's reloads) is dropped, so it is never taken for the later
        // request's page.
        final int request = ++latestRequest;
        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject object) {
                // A reply that a later request has overtaken is ignored, and that later request's
                // reply clears the indicators instead.
                if (request != latestRequest) return;
                swipeContainer.setRefreshing(false);
                dismissLoading();

                // With posts, a reload resets the scroll listener and replaces the list; otherwise
                // the posts are appended. For example, a reload that returns 5 posts leaves 5 rows
                // and page 2, so the next scroll asks for page 2.
                if (!object.isNull("Posts") && object.optJSONArray("Posts").length() > 0) {

                    JSONArray wallPosts = object.optJSONArray("Posts");
                    if (reload) {
                        reload = false;
                        endlessScrollListener.reset(0,false,7);
                        currentPageNumber = 1;
                        wallPostsAdapter.clear();
                        wallPostsAdapter.addAll(WallPost.fromJson(wallPosts));
                    } else {
                        wallPostsAdapter.addAll(WallPost.fromJson(wallPosts));
                    }

                    currentPageNumber++;
                } else if (reload) {
                    reload = false;
                    endlessScrollListener.reset(0,false,7);
                    currentPageNumber = 1;
                    wallPostsAdapter.clear();
                }
                // Set even when no posts came back, so further scrolling may ask for the same page
                // again.
                dataIsLoaded = true;
            }

            @Override
            public void onStatusFail(JSONObject object) {
                if (request != latestRequest) return;
                // A failure also reopens paging, and it leaves reload untouched, so a later
                // successful reply still replaces the list.
                dataIsLoaded = true;
                swipeContainer.setRefreshing(false);
                dismissLoading();
                Alerts.ErrorLoadingData(context, flRootLayout);
            }
        }, Request.Method.POST, WallPostsUrl, parameters, context, false, flRootLayout);

        // Runs right after the request is queued, with currentPageNumber still holding the page
        // just requested. Page 1 uses the central progress bar; later pages use the snackbar.
        if(currentPageNumber == 1) {
            progressBar.setVisibility(View.VISIBLE);
            // A reload drops the reply of a page still loading, so that page's snackbar goes here.
            postsLoadingProgress.dismiss();
        }else {
            postsLoadingProgress.show();
        }
    }

    /**
     * Called from the reply before currentPageNumber is incremented, so it hides the same
     * indicator that GetClassWallPosts chose for that page.
     */
    public void dismissLoading() {
        if(currentPageNumber == 1) {
            progressBar.setVisibility(View.GONE);
        }else {
            postsLoadingProgress.dismiss();
        }
    }


}
