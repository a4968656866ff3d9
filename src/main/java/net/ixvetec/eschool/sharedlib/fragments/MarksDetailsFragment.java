/*
 * Shows one mark's breakdown in a dialog. onViewCreated turns the Mark passed as JSON in the
 * arguments into markObject, wires the views and a RecyclerView over markDetailsList, and only
 * then calls loadStudentMarkDetails. That method POSTs the student-class, course and period ids
 * from markObject, plus the device language, to the mark-details endpoint. A reply with at least
 * one MarkDetails row fills the list and the header (total, maximum, subject and period), and
 * shows the scroll view. Any other successful reply swaps in the empty view and a "no details"
 * title.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.MarksDetailsAdapter;
import net.ixvetec.eschool.sharedlib.models.Mark;
import net.ixvetec.eschool.sharedlib.models.MarkDetails;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

public class MarksDetailsFragment extends DialogFragment {


    private TextView tvTotalGrade;
    private TextView tvMaxGrade;
    private TextView tvTitle;
    private ProgressBar progressBar;

    private Mark markObject;
    /**
     * Read from Api once, when the fragment object is constructed.
     */
    private String GetMarkDetailsUrl = Api.eschoolApi.GetStudentMarkDetails;
    private ScrollView svContentView;
    private LinearLayout emptyView;
    /*---------- Context ----------*/
    private Context context;
    private LinearLayout llRootLayout;
    private List<MarkDetails> markDetailsList;
    private MarksDetailsAdapter marksDetailsAdapter;

    public MarksDetailsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title bar, so tvTitle is the only heading shown.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The size is set here, after the base onStart has created and shown the dialog window:
        // full screen width, with height following the content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /*----------- Getting Context & Viewing layout ----------*/
        this.context = getContext();
        CrashReporting.LogActivity(context);
        View view = inflater.inflate(R.layout.fragment_marks_details, container, false);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Precondition: the fragment must be created with arguments holding the Mark serialized as
        // JSON under "markJsonObject", or markObject cannot be built.
        String markString = getArguments().getString("markJsonObject");
        Gson gson = new Gson();
        // Gson fills Mark's fields by matching JSON keys to field names; keys with no matching
        // field are ignored.
        markObject = gson.fromJson(markString, Mark.class);

        /*------------ Initialize Views -------------*/

        llRootLayout = view.findViewById(R.id.fragment_marks_root_layout);
        svContentView = view.findViewById(R.id.scrollView);

        /*------------ Get Empty View -------------*/
        emptyView = view.findViewById(R.id.empty_marks);

        /*------------ Get Progress Bar -------------*/
        progressBar = view.findViewById(R.id.fragment_marks_details_progress);

        /*---------- Get Recycler View -----------*/
        RecyclerView rvMarksDetails = view.findViewById(R.id.rvMarks_details);


        tvTotalGrade = view.findViewById(R.id.fragment_marks_details_total_grade);
        tvMaxGrade = view.findViewById(R.id.fragment_marks_details_max_grade);
        tvTitle = view.findViewById(R.id.fragment_marks_details_title);

        /*------------------ Get Buttons ---------------------*/
        Button btnMarksDetailsOk = view.findViewById(R.id.fragment_marks_details_close_button);

        /*---------- Initialize marks details array -----------*/
        markDetailsList = new ArrayList<>();
        marksDetailsAdapter = new MarksDetailsAdapter(markDetailsList);
        // setHasStableIds must be called before the adapter gets observers, which is why it comes
        // before setAdapter below.
        marksDetailsAdapter.setHasStableIds(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context) {

        };

        rvMarksDetails.setLayoutManager(mLayoutManager);
        // Tells RecyclerView its own size does not change when items are added, so an adapter
        // change does not force a full re-layout of the list container.
        rvMarksDetails.setHasFixedSize(true);
        rvMarksDetails.setAdapter(marksDetailsAdapter);

        /*----------------- Set Adapter Listeners --------------*/

        marksDetailsAdapter.setOnItemClickListener(new MarksDetailsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        btnMarksDetailsOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Must run last, because the reply callback writes to every view field and to markObject
        // set above.
        loadStudentMarkDetails();

    }


    /* ------------ get student marks details ------------ */

    private void loadStudentMarkDetails() {

        // No query parameters are appended, so requestURL is the endpoint as given; the values
        // travel in params handed to VolleyRequest.
        Uri.Builder uriBuilder = Uri.parse(GetMarkDetailsUrl).buildUpon();
        Map<String, String> params = new HashMap<>();
        params.put("lang", Locale.getDefault().getLanguage());
        // Format "%s" turns each id into text; a null id would be sent as the string "null".
        params.put("studentClassId", String.format("%s", markObject.FK_Student_Class_ID));
        params.put("courseId", String.format("%s", markObject.FK_Course_ID));
        params.put("periodId", String.format("%s", markObject.FK_Period_ID));

        String requestURL = uriBuilder.build().toString();

        /*-------------- Requesting data from server -------------*/

        progressBar.setVisibility(View.VISIBLE);

        VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                // If the dialog was dismissed before the reply arrived, the fragment is detached
                // and getResources() below would throw, so the reply is dropped.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);

                // isNull is true both for a missing key and for JSON null; the detail branch runs
                // only when the array has at least one row.
                if (!(response.isNull("MarkDetails")) && response.optJSONArray("MarkDetails").length() > 0) {

                    /*------------ set marks details -----------*/
                    marksDetailsAdapter.addAll(MarkDetails.fromJson(response.optJSONArray("MarkDetails")));

                    /*----------- bind data -------------*/
                    tvTotalGrade.setText(markObject.Student_Course_Mark);
                    tvMaxGrade.setText(markObject.Max_Marks);
                    // Title is built as subject and period joined by " - ", e.g. "Math - Term 1".
                    tvTitle.setText(String.format("%s - %s", markObject.Subject_Name, markObject.Period_Name));

                    /*---------- show hidden views -----------*/
                    svContentView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);


                } else {

                    // On an empty or missing array, the title becomes the "no details" message
                    // instead of the subject and period.
                    tvTitle.setText(getResources().getString(R.string.no_marks_details_available));

                    /*---------- show empty view -----------*/
                    emptyView.setVisibility(View.VISIBLE);
                    svContentView.setVisibility(View.GONE);
                }


            }

            @Override
            public void onStatusFail(JSONObject response) {
                progressBar.setVisibility(View.GONE);


                // A missing Status is read as 100. Only -1 raises the generic loading error; any
                // other failure just hides the progress bar.
                int status = response.optInt("Status", 100);

                if (status == -1) {
                    /*---------------- Something went wrong message ---------------*/
                    Alerts.ErrorLoadingData(context, llRootLayout);
                }

            }
        }, Request.Method.POST, requestURL, params, context, false, llRootLayout);


    }


}
