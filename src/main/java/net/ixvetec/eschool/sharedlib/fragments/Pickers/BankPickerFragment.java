/*
 * Shows a title-less dialog listing bank names fetched from the school website API and passes the
 * chosen bank's id and name back to the host activity. onViewCreated wires the list, adapter and
 * click handler, then starts loadBanks. Its success callback parses the response and refills the
 * name list behind the adapter. Names and parsed banks are kept in the same order, so a clicked
 * row position indexes straight into the bank objects.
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
import net.ixvetec.eschool.sharedlib.models.Bank;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

public class BankPickerFragment extends DialogFragment {

    /**
     * Display strings behind the adapter; position i holds the name of loadedBanksList element i,
     * because both are filled in one loop.
     */
    List<String> banks;
    /**
     * Null until the first successful response, but the list view is empty until then, so no row
     * click can read it early.
     */
    List<Bank> loadedBanksList;
    LinearLayout llRootLayout;
    ProgressBar progressBar;
    ArrayAdapter<String> banksArrayAdapter;
    Context context;

    String GetBanksUrl = Api.eschool_schoolWebsiteApi.GetBanks;

    bankPickerDialogListener activity;

    public interface bankPickerDialogListener {
        void onBankPickerFinishedEditDialog(int id, String name);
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

        return inflater.inflate(R.layout.fragment_bank_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity must implement bankPickerDialogListener, or this cast throws
        // ClassCastException when the view is created.
        activity = (bankPickerDialogListener) getActivity();

        llRootLayout = view.findViewById(R.id.fragment_bank_picker_root_layout);
        progressBar = view.findViewById(R.id.fragment_bank_picker_progress);
        ListView lvBanks = view.findViewById(R.id.fragment_bank_picker_list);

        banks = new ArrayList<>();
        banksArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, banks);

        lvBanks.setAdapter(banksArrayAdapter);

        lvBanks.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Looks up the bank by the clicked row position, relying on the names mirroring
                // loadedBanksList, and reports id and name before the dialog closes.
                activity.onBankPickerFinishedEditDialog(loadedBanksList.get(position).id, loadedBanksList.get(position).name);
                getDialog().dismiss();
            }
        });

        loadBanks();
    }

    public void loadBanks(){
        Uri.Builder builder = Uri.parse(GetBanksUrl).buildUpon();

        Map<String, String> authParams = new HashMap<>();
        // The device language code, for example "en", goes in the parameter map handed to the
        // request, not in the URL.
        authParams.put("lang", Locale.getDefault().getLanguage());

        // searchText is sent empty, so the built URL ends in "searchText=" with no value.
        builder.appendQueryParameter("searchText", "");
        String builtUrl = builder.build().toString();

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                loadedBanksList = Bank.fromJson(response.optJSONArray("Banks"));

                // Clearing first makes a repeated load replace the names instead of appending
                // duplicates; the adapter is then told to redraw.
                banks.clear();
                for (Bank currentBank : loadedBanksList) {
                    banks.add(currentBank.name);
                }
                banksArrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStatusFail(JSONObject response) {
                // Only an explicit Status of -1 shows the loading-error alert; a body without
                // Status reads as 100, so nothing is shown.
                if(response.optInt("Status", 100) == -1){
                    Alerts.ErrorLoadingData(context, llRootLayout);
                }
            }
        }, Request.Method.POST, builtUrl, authParams, context, true, llRootLayout);
    }
}
