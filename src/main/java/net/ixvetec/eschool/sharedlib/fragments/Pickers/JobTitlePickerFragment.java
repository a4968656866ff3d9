/*
 * Presents a searchable, title-less dialog of job titles loaded from the school website API and
 * returns the picked title's id and name to the host activity. loadedJobTitles holds every title
 * from the last response. copiedLoadedJobTitles holds only the titles now shown, in the same order
 * as the jobTitles strings behind the adapter. Each change in the search view rebuilds both shown
 * lists from loadedJobTitles, and a row click indexes copiedLoadedJobTitles by position.
 */
package net.ixvetec.eschool.sharedlib.fragments.Pickers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.JobTitle;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

public class JobTitlePickerFragment extends DialogFragment {

    List<String> jobTitles;
    /**
     * Starts empty so a search typed before the response arrives filters an empty list rather than
     * a null one.
     */
    List<JobTitle> loadedJobTitles = new ArrayList<>();
    /**
     * Filtered counterpart of jobTitles: element i is the model whose name sits at jobTitles
     * position i, which the click handler depends on.
     */
    List<JobTitle> copiedLoadedJobTitles = new ArrayList<>();
    SearchView searchView;
    LinearLayout llRootLayout;
    ProgressBar progressBar;
    ArrayAdapter<String> jobTitlesAdapter;
    Context context;

    String GetJobTitlesUrl = Api.eschool_schoolWebsiteApi.GetJobTitles;

    JobTitlePickerDialogListener activity;

    public interface JobTitlePickerDialogListener {
        void onJobTitlePickerFinishedEditDialog(int id, String name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request a dialog without a title
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();

        // Log Activity
        CrashReporting.LogActivity(context);

        return inflater.inflate(R.layout.fragment_job_title_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity must implement JobTitlePickerDialogListener, or this cast throws
        // ClassCastException.
        activity = (JobTitlePickerDialogListener) getActivity();

        llRootLayout = view.findViewById(R.id.fragment_job_title_picker_root_layout);
        progressBar = view.findViewById(R.id.fragment_job_title_picker_progress);
        ListView lvJobTitles = view.findViewById(R.id.fragment_job_title_picker_list_view);
        searchView = view.findViewById(R.id.fragment_job_title_picker_search);

        jobTitles = new ArrayList<>();
        jobTitlesAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, jobTitles);

        lvJobTitles.setAdapter(jobTitlesAdapter);

        lvJobTitles.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the filtered list, not loadedJobTitles, because after a search the row
                // positions no longer match the full list.
                activity.onJobTitlePickerFinishedEditDialog(copiedLoadedJobTitles.get(position).id, copiedLoadedJobTitles.get(position).name);
                getDialog().dismiss();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Both shown lists are cleared together and refilled in one pass so their indices
                // stay aligned.
                jobTitles.clear();
                copiedLoadedJobTitles.clear();

                // An empty query, such as after clearing the box, restores every loaded title in
                // its loaded order.
                if(query.isEmpty()){
                    for (JobTitle currentJobTitle : loadedJobTitles) {
                        jobTitles.add(currentJobTitle.name);
                        copiedLoadedJobTitles.add(currentJobTitle);
                    }
                }else{
                    // Matching is a case-insensitive substring test using the default locale:
                    // "eng" keeps "Engineer" and "Senior Engineer" but drops "Teacher".
                    String queryLowerCase = query.toLowerCase();
                    for(JobTitle jobTitle: loadedJobTitles){
                        if (jobTitle.name.toLowerCase().contains(queryLowerCase)){
                            jobTitles.add(jobTitle.name);
                            copiedLoadedJobTitles.add(jobTitle);
                        }
                    }
                }
                jobTitlesAdapter.notifyDataSetChanged();

                return false;
            }
        });

        loadJobTitles();
    }

    public void loadJobTitles(){
        Uri.Builder builder = Uri.parse(GetJobTitlesUrl).buildUpon();

        Map<String, String> authParams = new HashMap<>();
        // Sends the default locale's language code, for example "en", as a request parameter.
        authParams.put("lang", Locale.getDefault().getLanguage());

        builder.appendQueryParameter("searchText", "");
        String builtUrl = builder.build().toString();

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                loadedJobTitles = JobTitle.fromJson(response.optJSONArray("JobTitles"));
                // Parsing the array a second time gives copiedLoadedJobTitles its own list holding
                // every title; sharing the loadedJobTitles list would let the clear() in the
                // search handler wipe the full set.
                copiedLoadedJobTitles = JobTitle.fromJson(response.optJSONArray("JobTitles"));

                // Only the names are rebuilt here; the parse above already filled
                // copiedLoadedJobTitles in the same order.
                jobTitles.clear();
                for (JobTitle currentJobTitle : loadedJobTitles) {
                    jobTitles.add(currentJobTitle.name);
                }
                jobTitlesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStatusFail(JSONObject response) {
                // Only Status -1 shows the loading-error alert; a missing Status reads as 100 and
                // is ignored.
                if(response.optInt("Status", 100) == -1){
                    Alerts.ErrorLoadingData(context, llRootLayout);
                }
            }
        }, Request.Method.POST, builtUrl, authParams, context, true, llRootLayout);
    }
}
