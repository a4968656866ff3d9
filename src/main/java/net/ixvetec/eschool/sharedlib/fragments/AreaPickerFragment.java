/*
 * A picker dialog that loads governorates and their areas in one POST request and shows the
 * governorate names in a list. Tapping a governorate slides in that governorate's areas, which a
 * search box can filter. Tapping an area passes its name and id to the host activity and dismisses
 * the dialog. The host activity must implement AreaPickerDialogListener. loadedAreas keeps every
 * parsed area, while areas (backing the RecyclerView) and copiedLoadedAreas are refilled together
 * from it, so an adapter position also indexes copiedLoadedAreas. getAreas runs last in
 * onViewCreated because its callback writes into the views and adapters set up before it.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.AreasAdapter;
import net.ixvetec.eschool.sharedlib.models.Area;
import net.ixvetec.eschool.sharedlib.models.Govs;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaPickerFragment extends DialogFragment {

    private LinearLayout llRootLayout;
    /**
     * Id of the area to flag as selected, taken from the "selectedArea" argument; it is 0 when
     * there are no arguments or the key is absent.
     */
    private int currentlySelectedArea;
    private static String GetAreasUrl = Api.eschool_schoolWebsiteApi.GetAreas;
    /**
     * Kept in the same order as govs, so a position in the governorate list maps back to the Govs
     * entry and its id.
     */
    private List<Govs> loadedGovs;
    private List<Area> loadedAreas = new ArrayList<>();
    /**
     * Handed to the adapter in onViewCreated and afterwards only cleared and refilled, never
     * reassigned, before each notifyDataSetChanged.
     */
    private List<Area> areas;
    private List<String> govs;
    /**
     * Filled item for item alongside areas, so that an adapter click position picks the matching
     * Area; getAreas replaces it with a list of all parsed areas.
     */
    private List<Area> copiedLoadedAreas = new ArrayList<>();
    private TextView tvStatus;
    private AreasAdapter areaItemsAdapter;
    private ArrayAdapter<String> govsItemsAdapter;
    private SearchView searchView;
    private Animation slideCenterToLeft;
    private Animation slideLeftToCenter;
    private Animation slideRightToCenter;
    private Animation slideCenterToRight;
    /**
     * Governorate whose areas are on screen, read by both the governorate tap handler and the
     * search filter; it stays 0 until a governorate is tapped.
     */
    private int selectedGovId;

    public interface AreaPickerDialogListener {
        void onFinishEditDialog(String inputText, int areaId);
    }

    /**
     * Set by casting the host activity in onViewCreated; the cast throws ClassCastException if the
     * host does not implement the listener.
     */
    AreaPickerDialogListener activity;

    public AreaPickerFragment(){
        // Empty constructor required for DialogFragment
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CrashReporting.LogActivity(getContext());
        View view = inflater.inflate(R.layout.fragment_area_picker, container, false);

        if(getArguments()!=null)

         currentlySelectedArea = getArguments().getInt("selectedArea", 0);
        else
            currentlySelectedArea =0;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (AreaPickerFragment.AreaPickerDialogListener) getActivity();

        final Button btnBack = view.findViewById(R.id.area_picker_back_button);
        llRootLayout = view.findViewById(R.id.area_picker_areas_view);
        tvStatus = view.findViewById(R.id.area_picker_status);
        initAnimation();
        areas = new ArrayList<>();
        // The cast holds because areas was created as an ArrayList on the line above.
        areaItemsAdapter = new AreasAdapter((ArrayList<Area>) areas );

        govs = new ArrayList<>();
        govsItemsAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, govs);

        LinearLayoutManager llmAreas = new LinearLayoutManager(getContext()) {
        };

        RecyclerView rvAreas = view.findViewById(R.id.rvAreas);
        rvAreas.setLayoutManager(llmAreas);
        rvAreas.setHasFixedSize(true);
        rvAreas.setAdapter(areaItemsAdapter);

        final ListView lvGovs = view.findViewById(R.id.govs_picker_list_view);
        lvGovs.setAdapter(govsItemsAdapter);
        lvGovs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because govs received the names in loadedGovs order; before loading
                // finishes both lists are empty, so nothing can be tapped.
                selectedGovId = loadedGovs.get(position).id;

                areas.clear();
                copiedLoadedAreas.clear();
                for(Area area:loadedAreas){
                    if(area.gov_id == selectedGovId){
                        // is_selected is only ever set to true here and never cleared, so the flag
                        // stays on the Area object in loadedAreas for later taps and searches.
                        if(area.id==currentlySelectedArea)
                            area.is_selected=true;
                        areas.add(area);
                        copiedLoadedAreas.add(area);
                    }
                }
                areaItemsAdapter.notifyDataSetChanged();
                // Swaps panels: the governorate list slides out to the left, the area panel slides
                // in, and the back button appears.
                lvGovs.startAnimation(slideCenterToLeft);
                llRootLayout.setVisibility(View.VISIBLE);
                llRootLayout.startAnimation(slideLeftToCenter);
                lvGovs.setVisibility(View.GONE);
                btnBack.setVisibility(View.VISIBLE);
            }
        });
        areaItemsAdapter.setOnItemClickListener(new AreasAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Reads from copiedLoadedAreas rather than areas; this works because both lists
                // are filled in the same order.
                activity.onFinishEditDialog(copiedLoadedAreas.get(position).name,copiedLoadedAreas.get(position).id);
                getDialog().dismiss();

            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the tap handler's transition; the area lists and any search text are
                // left as they were until the next governorate tap.
                btnBack.setVisibility(View.INVISIBLE);
                lvGovs.setVisibility(View.VISIBLE);
                lvGovs.startAnimation(slideRightToCenter);
                llRootLayout.startAnimation(slideCenterToRight);
                llRootLayout.setVisibility(View.GONE);
            }
        });
        searchView = view.findViewById(R.id.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView default.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each text change rebuilds both lists from loadedAreas, limited to selectedGovId.
                // The match is a case-insensitive substring, so the query "AB" matches a name
                // "cabin". An empty query restores the whole governorate.
                areas.clear();
                copiedLoadedAreas.clear();
                if(query.isEmpty()){
                    for(Area area:loadedAreas)
                        if(area.gov_id == selectedGovId) {
                            areas.add(area);
                            copiedLoadedAreas.add(area);
                        }
                }
                else {
                    for (Area area : loadedAreas)
                        if (area.gov_id == selectedGovId && area.name.toLowerCase().contains(query.toLowerCase())) {
                            areas.add(area);
                            copiedLoadedAreas.add(area);
                        }
                }
                areaItemsAdapter.notifyDataSetChanged();
                return false;
            }
        });
        getAreas();
    }

    /**
     * Shows a loading text, then posts the device language (for example "en" from
     * Locale.getDefault) as "lang" and fills the governorate and area data from the reply.
     */
    public void getAreas() {
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(getResources().getString(R.string.loading));
        Map<String, String> params = new HashMap<>();
        params.put("lang", Locale.getDefault().getLanguage());
        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                // The reply can arrive after the fragment has been detached, and getResources
                // would then throw, so the callback stops early.
                if (!isAdded()) return;
                tvStatus.setVisibility(View.GONE);
                try {
                    // Expects a "Governorates" array whose entries each hold an "Areas" array; a
                    // missing key ends in the catch block and the error text is shown.
                    loadedGovs = Govs.fromJson(response.getJSONArray("Governorates"));
                    areas.clear();

                    JSONArray allAreas = new JSONArray();
                    JSONArray allGovs = response.getJSONArray("Governorates");
                    // Flattens every governorate's areas into one JSONArray and also adds them to
                    // areas, so the adapter holds all areas before any governorate is picked.
                    for(int i=0;i<allGovs.length();i++){

                        JSONArray areasJson = allGovs.getJSONObject(i).getJSONArray("Areas");
                        for(int v=0;v<areasJson.length();v++) {
                            Area newArea = new Area(areasJson.getJSONObject(v));
                            allAreas.put(areasJson.getJSONObject(v));
                            areas.add(newArea);
                        }
                    }
                    areaItemsAdapter.notifyDataSetChanged();
                    // Both lists are parsed again from the flattened JSON instead of sharing the
                    // Area objects that were just put into areas.
                    loadedAreas =  Area.fromJson(allAreas);
                    copiedLoadedAreas =  Area.fromJson(allAreas);
                    govs.clear();
                    // Adds names in loadedGovs order, which keeps the position-to-governorate
                    // mapping used by the list click handler.
                    for(Govs gov : loadedGovs)
                        govs.add(gov.name);
                    govsItemsAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    tvStatus.setText(getResources().getString(R.string.error_loading_areas));
                    tvStatus.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onStatusFail(JSONObject response) {
                if (!isAdded()) return;
                tvStatus.setVisibility(View.GONE);
                // An error text is shown only when Status is -1; a reply with no Status defaults
                // to 100 and leaves the status text hidden.
                if (response.optInt("Status", 100) == -1) {
                    tvStatus.setText(getResources().getString(R.string.error_loading_areas));
                    tvStatus.setVisibility(View.VISIBLE);
                }
            }
        }, Request.Method.POST, GetAreasUrl, params, getContext(), false, llRootLayout);
    }

    /**
     * Loads the four slide animations; it must run before the click handlers that start them can
     * fire.
     */
    private void initAnimation() {
        slideLeftToCenter = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_to_center);
        slideCenterToLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_center_to_left);
        slideRightToCenter = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_to_center);
        slideCenterToRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_center_to_right);
    }
}
