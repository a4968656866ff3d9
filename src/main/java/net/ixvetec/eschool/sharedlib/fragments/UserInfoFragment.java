/*
 * Lists a user's token attributes without any interaction. newInstance stores the JSONArray as a
 * string under the "userTokenJson" key, and onCreateView parses it back. TokenAttribute.fromJson
 * converts the array, and the items are shown in a vertical linear RecyclerView. A parse failure
 * leaves the list empty.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.TokenAttributesAdapter;
import net.ixvetec.eschool.sharedlib.models.TokenAttribute;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 */
public class UserInfoFragment extends Fragment {

    /**
     * Argument key shared by newInstance and onCreateView; both must use it for the data to
     * arrive.
     */
    private static String USER_TOKEN_ATTRIBUTES_JSON = "userTokenJson";

    private Context context;
    private ProgressBar progressBar;
    private FrameLayout flRootLayout;

    public UserInfoFragment() {
        // Required empty public constructor
    }

    public static UserInfoFragment newInstance(JSONArray userTokenJson) {

        Bundle args = new Bundle();
        UserInfoFragment fragment = new UserInfoFragment();
        args.putString(USER_TOKEN_ATTRIBUTES_JSON,userTokenJson.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context =getContext();
        CrashReporting.LogActivity(context);
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_user_info, container, false);

        flRootLayout = view.findViewById(R.id.root_layout);


        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        //load token values list
        ArrayList<TokenAttribute> tokenAttributeArrayList = new ArrayList<>();

        try {
            // On JSONException the pre-created empty list stays, so an empty list is shown instead
            // of failing.
            tokenAttributeArrayList = TokenAttribute.fromJson(new JSONArray(getArguments().getString(USER_TOKEN_ATTRIBUTES_JSON)));
        } catch (JSONException e) {
        }



        TokenAttributesAdapter tokenAttributesAdapter = new TokenAttributesAdapter(tokenAttributeArrayList);
        // Set before setAdapter, since RecyclerView rejects the change once the adapter has
        // observers.
        tokenAttributesAdapter.setHasStableIds(true);
        tokenAttributesAdapter.setOnItemClickListener(new TokenAttributesAdapter.OnItemClickListener() {
            // A listener is installed but taps have no effect.
            @Override
            public void onItemClick(View itemView, int position) {
                //Do nothing
            }
        });
        // The empty anonymous subclass behaves as a plain vertical LinearLayoutManager.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context) {
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(tokenAttributesAdapter);


        return view;
    }

}
