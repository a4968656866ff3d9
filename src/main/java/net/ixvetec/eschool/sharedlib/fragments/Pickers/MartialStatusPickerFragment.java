/*
 * Displays a title-less dialog of marital statuses fetched from the school website API and hands
 * the selected entry's id and name to the host activity. onViewCreated sets up an empty string
 * list and adapter and the click handler, and then calls loadMartialStatuses. On success that
 * method stores the parsed models and copies their names into the adapter's list in the same
 * order. A click therefore maps its row position directly onto loadedMartialStatuses.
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

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.MartialStatus;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

public class MartialStatusPickerFragment extends DialogFragment {

    /**
     * Adapter-backed names, aligned by index with loadedMartialStatuses.
     */
    List<String> martialStatuses;
    /**
     * Remains null until a successful response, while the list shows no rows, so clicks cannot
     * reach it beforehand.
     */
    List<MartialStatus> loadedMartialStatuses;
    LinearLayout llRootLayout;
    ProgressBar progressBar;
    ArrayAdapter<String> martialStatusAdapter;
    Context context;

    String GetMartialStatusesUrl = Api.eschool_schoolWebsiteApi.GetMartialStatus;

    MartialStatusPickerDialogListener activity;

    public interface MartialStatusPickerDialogListener {
        void onMartialStatusPickerFinishedEditDialog(int id, String name);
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

        return inflater.inflate(R.layout.fragment_martial_status_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Casting requires the hosting activity to implement MartialStatusPickerDialogListener;
        // otherwise ClassCastException is thrown here.
        activity = (MartialStatusPickerDialogListener) getActivity();

        llRootLayout = view.findViewById(R.id.fragment_martial_status_picker_root_layout);
        progressBar = view.findViewById(R.id.fragment_martial_status_picker_progress);
        ListView lvMartialStatuses = view.findViewById(R.id.fragment_martial_status_picker_list);

        martialStatuses = new ArrayList<>();
        martialStatusAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, martialStatuses);

        lvMartialStatuses.setAdapter(martialStatusAdapter);

        lvMartialStatuses.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 picks the first parsed status, position 1 the second, and so on,
                // because both lists come from one loop; the host is told before the dialog
                // closes.
                activity.onMartialStatusPickerFinishedEditDialog(loadedMartialStatuses.get(position).id, loadedMartialStatuses.get(position).name);
                getDialog().dismiss();
            }
        });

        loadMartialStatuses();
    }

    /**
     * Builds the request and sends it as a POST; results arrive through the callback object below.
     */
    private void loadMartialStatuses(){
        Uri.Builder builder = Uri.parse(GetMartialStatusesUrl).buildUpon();

        Map<String, String> authParams = new HashMap<>();
        // The parameter map carries only the default locale's language code, such as "de".
        authParams.put("lang", Locale.getDefault().getLanguage());

        // An empty searchText value yields a URL ending in "searchText=".
        builder.appendQueryParameter("searchText", "");
        String builtUrl = builder.build().toString();

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                // Statuses are read from the "MartialStatuses" key of the response.
                loadedMartialStatuses = MartialStatus.fromJson(response.optJSONArray("MartialStatuses"));

                // Cleared first so reloading replaces rather than extends the names, then the
                // adapter is notified.
                martialStatuses.clear();
                for (MartialStatus currentMartialStatus : loadedMartialStatuses) {
                    martialStatuses.add(currentMartialStatus.name);
                }
                martialStatusAdapter.notifyDataSetChanged();


            }

            @Override
            public void onStatusFail(JSONObject response) {
                // Shows the loading-error alert only when Status is -1; a response without Status
                // defaults to 100 and nothing is shown.
                if(response.optInt("Status", 100) == -1){
                    Alerts.ErrorLoadingData(context, llRootLayout);
                }
            }
        }, Request.Method.POST, builtUrl, authParams, context, true, llRootLayout);
    }
}
