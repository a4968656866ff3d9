/*
 * Shows a list of user roles passed in at creation. newInstance stores the roles JSON array in the
 * fragment arguments as a string, and onCreateView parses it back into Role objects and binds them
 * to a UserRolesAdapter. If parsing fails, the list stays empty.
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
import net.ixvetec.eschool.sharedlib.adapters.UserRolesAdapter;
import net.ixvetec.eschool.sharedlib.models.Role;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;

import org.json.JSONArray;
import org.json.JSONException;

public class UserRolesFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the roles array.
     */
    private static String USER_ROLES_JSON = "userRolesJson";
    private FrameLayout flRootLayout;
    private Context context;
    private ProgressBar progressBar;

    public static UserRolesFragment newInstance(JSONArray array) {
        Bundle args = new Bundle();
        UserRolesFragment fragment = new UserRolesFragment();
        // The array is kept as its JSON text because a Bundle holds strings, and onCreateView
        // parses it back.
        args.putString(USER_ROLES_JSON, array.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        CrashReporting.LogActivity(context);
        View view = inflater.inflate(R.layout.fragment_user_roles, container, false);

        flRootLayout = view.findViewById(R.id.root_layout);
        RecyclerView rvRoles = view.findViewById(R.id.recycler_view);

        ArrayList<Role> roles = new ArrayList<>();
        try {
            // A JSONException leaves roles as the empty list built above, so the screen shows no
            // roles instead of failing.
            roles = Role.fromJson(new JSONArray(getArguments().getString(USER_ROLES_JSON)));
        } catch (JSONException e) {
        }
        UserRolesAdapter adapter = new UserRolesAdapter(roles);
        adapter.setHasStableIds(true);
        // Taps on a role are received but trigger no action.
        adapter.setOnItemClickListener(new UserRolesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

            }
        });
        rvRoles.setLayoutManager(new LinearLayoutManager(context) {
        });
        rvRoles.setHasFixedSize(true);
        // Set adapter on recycler view
        rvRoles.setAdapter(adapter);
        return view;
    }
}
