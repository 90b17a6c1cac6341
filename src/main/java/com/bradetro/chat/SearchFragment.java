/*
 * Shows nearby users in a three-column grid and lets the user filter them. onCreateView builds the
 * views with an empty adapter, then GetNearbys sends a Volley request; its success handler swaps
 * the parsed JSON arrays into the adapter, and its error handler shows a toast. Pull-to-refresh
 * and closing the filter dialog both call GetNearbys again. The filter dialog is seeded from the
 * "SNetworkPrefs" preferences and Globals, and saving is handed to SearchFilterSaver. Fields are
 * set in onCreateView, so GetNearbys and the handlers must only run after it, and onDestroy
 * cancels in-flight requests by tag.
 */
package com.bradetro.chat;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.slider.RangeSlider;

import ir.tapsell.plus.AgeRangeLabelListener;
import ir.tapsell.plus.SearchFilterSaver;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;
import ir.tapsell.plus.ChatApiRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
    private RequestQueue requestQueue;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the result arrays, which are replaced as a whole on each successful response.
     */
    private SearchAdapter mRcyclerAdapter;
    /**
     * Most recent request, kept so onDestroy can cancel it directly as well as by tag.
     */
    private StringRequest stringRequestGetNearbys;
    private ImageButton location_btn;
    private TextView nullTxt;
    public int nlimit = 0;

    /**
     * Shows the location button only when neither fine nor coarse location is granted, so one
     * granted permission is enough to hide it. It runs at creation and again on each onResume, so
     * the button follows permission changes made while the fragment was away.
     */
    private void ChechPermissioned() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            location_btn.setVisibility(View.VISIBLE);
        } else {
            location_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the empty-list text and turns the spinner on before sending, so the spinner stays on
     * until one of the two handlers clears it. Each call builds a new request and overwrites
     * stringRequestGetNearbys.
     */
    final void GetNearbys() {
        nullTxt.setVisibility(View.INVISIBLE);
        refreshLayout.setRefreshing(true);
        stringRequestGetNearbys = new ChatApiRequest(this,
                this::onNearbysResponse, this::onNearbysError);
        // With Volley's DefaultRetryPolicy this means a 100000 ms timeout and zero retries, so one
        // failure goes straight to onNearbysError.
        stringRequestGetNearbys.setRetryPolicy(new DefaultRetryPolicy(100000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The same literal is passed to requestQueue.cancelAll in onDestroy. Keep the two strings
        // identical.
        stringRequestGetNearbys.setTag("SearchFragment");
        requestQueue.add(stringRequestGetNearbys);
    }

    /**
     * Builds a fresh dialog on each call. The radio groups and the age slider are set from the
     * stored filter values before it is shown.
     */
    private void ShowSettingDialog() {
        FragmentActivity activity = requireActivity();
        Dialog settingDialog = new Dialog(activity, R.style.dialogAnim);
        settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (settingDialog.getWindow() != null) {
            settingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        settingDialog.setContentView(R.layout.dialog_settings_search);

        settingDialog.findViewById(R.id.close_filter_btn).setOnClickListener(view -> settingDialog.dismiss());

        RadioButton city_rbtn0 = settingDialog.findViewById(R.id.city_rbtn0);
        RadioButton city_rbtn1 = settingDialog.findViewById(R.id.city_rbtn1);

        RadioButton gender_rbtn0 = settingDialog.findViewById(R.id.gender_rbtn0);
        RadioButton gender_rbtn1 = settingDialog.findViewById(R.id.gender_rbtn1);
        RadioButton gender_rbtn2 = settingDialog.findViewById(R.id.gender_rbtn2);

        RadioButton status_rbtn0 = settingDialog.findViewById(R.id.status_rbtn0);
        RadioButton status_rbtn1 = settingDialog.findViewById(R.id.status_rbtn1);
        RadioButton status_rbtn2 = settingDialog.findViewById(R.id.status_rbtn2);

        RadioButton prof_rbtn0 = settingDialog.findViewById(R.id.prof_rbtn0);
        RadioButton prof_rbtn1 = settingDialog.findViewById(R.id.prof_rbtn1);

        RangeSlider age_slider = settingDialog.findViewById(R.id.age_slider);
        TextView agerange_txt = settingDialog.findViewById(R.id.agerange_txt);

        SharedPreferences mPrefs = activity.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);

        // Only the presence of a saved city matters here: null checks the first button, and any
        // stored value checks the second.
        String temp_string_city = mPrefs.getString("SrchDfltCity", null);
        if (temp_string_city == null) {
            city_rbtn0.setChecked(true);
        } else {
            city_rbtn1.setChecked(true);
        }

        // Null means no gender filter, "m" picks the second button, and any other value picks the
        // third.
        if (Globals.getSearchDefaultGender(activity) == null) {
            gender_rbtn0.setChecked(true);
        } else if (Globals.getSearchDefaultGender(activity).equals("m")) {
            gender_rbtn1.setChecked(true);
        } else {
            gender_rbtn2.setChecked(true);
        }

        String temp_string_status = mPrefs.getString("SrchDfltFilter", null);
        if (temp_string_status == null) {
            status_rbtn0.setChecked(true);
        } else if (mPrefs.getString("SrchDfltFilter", null).equals("online")) {
            status_rbtn1.setChecked(true);
        } else {
            status_rbtn2.setChecked(true);
        }

        String temp_string_prof = mPrefs.getString("SrchDfltProf", null);
        if (temp_string_prof == null) {
            prof_rbtn0.setChecked(true);
        } else {
            prof_rbtn1.setChecked(true);
        }

        age_slider.addOnChangeListener(new AgeRangeLabelListener(activity, agerange_txt, 2));

        age_slider.setValues((float) Globals.getSearchDefaultAgeMin(activity), (float) Globals.getSearchDefaultAgeMax(activity));

        // Sets the label once from the stored values, so it has text before the slider is first
        // moved.
        agerange_txt.setText(activity.getString(R.string.globals_age_range) + " " + (int) Globals.getSearchDefaultAgeMax(activity) + " - " + (int) Globals.getSearchDefaultAgeMin(activity));

        // Saving is handled by SearchFilterSaver, which receives the controls, the activity and
        // the dialog itself.
        settingDialog.findViewById(R.id.save_btn).setOnClickListener(new SearchFilterSaver(
                city_rbtn0, activity, gender_rbtn0, gender_rbtn1, status_rbtn0, status_rbtn1, prof_rbtn0, age_slider, settingDialog));

        settingDialog.show();
        // Fires on any dismissal, including the close button, so the list reloads with whatever
        // filters are stored at that point.
        settingDialog.setOnDismissListener(this::onSettingDialogDismissed);
    }

    /**
     * Clears the spinner first, so it stops even if parsing throws. A missing key or wrong type
     * raises JSONException before any adapter field is assigned, so the old list stays and the
     * retry toast shows.
     */
    private void onNearbysResponse(String response) {
        refreshLayout.setRefreshing(false);
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray users = jsonObject.getJSONArray("users");
            JSONArray names = jsonObject.getJSONArray("names");
            JSONArray ages = jsonObject.getJSONArray("ages");
            JSONArray cities = jsonObject.getJSONArray("cities");
            JSONArray profiles = jsonObject.getJSONArray("profiles");
            JSONArray distances = jsonObject.getJSONArray("distances");
            JSONArray isonlines = jsonObject.getJSONArray("isonlines");
            jsonObject.getJSONArray("bticks");

            boolean allowed = jsonObject.getBoolean("allowed");
            // When the server reports not allowed, the stored user name is cleared and
            // LoginActivity starts in a new task that clears the back stack.
            if (!allowed) {
                Globals.setMyUserName(requireActivity(), null);
                Intent intent = new Intent(requireActivity(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            // All seven arrays are swapped in before notifyDataSetChanged, so the adapter never
            // redraws with a mix of old and new lists.
            mRcyclerAdapter.userIds = users;
            mRcyclerAdapter.names = names;
            mRcyclerAdapter.ages = ages;
            mRcyclerAdapter.cities = cities;
            mRcyclerAdapter.photoUrls = profiles;
            mRcyclerAdapter.distances = distances;
            mRcyclerAdapter.onlineStatuses = isonlines;
            mRcyclerAdapter.notifyDataSetChanged();

            // The empty-result text appears only when the user array is empty, and GetNearbys
            // hides it again at the start of the next load.
            if (users.length() == 0) {
                nullTxt.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Toast.makeText(getContext(), getString(R.string.search_frg_error_try), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Network errors and timeouts land here, and the grid keeps its previous contents.
     */
    private void onNearbysError(VolleyError errorResponse) {
        refreshLayout.setRefreshing(false);
        Toast.makeText(getContext(), getString(R.string.search_frg_error_try), Toast.LENGTH_LONG).show();
    }

    private void onSettingDialogDismissed(DialogInterface dialog) {
        GetNearbys();
    }

    /**
     * Casts the host to MainActivity, so hosting this fragment in any other activity throws
     * ClassCastException on click. Passes true, whereas the tutorial path in onCreateView passes
     * false.
     */
    private void onLocationClick(View v) {
        ((MainActivity) requireActivity()).StartRequestLocation(true);
    }

    private void onFilterClick(View v) {
        ShowSettingDialog();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // A new queue is made on each view creation, and onDestroy cancels its requests by the
        // shared tag.
        requestQueue = Volley.newRequestQueue(requireContext());

        location_btn = view.findViewById(R.id.location_btn);
        location_btn.setOnClickListener(this::onLocationClick);

        ImageButton filter_btn = view.findViewById(R.id.filter_btn);
        filter_btn.setOnClickListener(this::onFilterClick);

        nullTxt = view.findViewById(R.id.nullTxt);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Starts the adapter with seven empty arrays, so the grid is empty rather than null until
        // the first response arrives.
        JSONArray users = new JSONArray();
        JSONArray names = new JSONArray();
        JSONArray ages = new JSONArray();
        JSONArray cities = new JSONArray();
        JSONArray profiles = new JSONArray();
        JSONArray distances = new JSONArray();
        JSONArray isonlines = new JSONArray();

        mRcyclerAdapter = new SearchAdapter(this, users, names, ages, cities, profiles, distances, isonlines);
        recyclerView.setAdapter(mRcyclerAdapter);

        refreshLayout = view.findViewById(R.id.rfrsh_lyt);
        refreshLayout.setOnRefreshListener(this::GetNearbys);

        // Loading starts at once, so the spinner shows as soon as the fragment opens.
        GetNearbys();
        ChechPermissioned();

        try {
            String userFragResponse = Globals.getUserFragResponse(requireActivity());
            JSONObject jsonObject = new JSONObject(userFragResponse);

            // getInt throws if rgseconds is missing or not a number, and the catch below then
            // skips the tutorial step.
            int rgseconds = jsonObject.getInt("rgseconds");

            // Applies only when rgseconds is below 36000 and the likes tutorial has not been
            // shown. The first such creation just records IsShowedTutorialFilter, and later
            // creations ask MainActivity for location with false instead.
            if (rgseconds < 36000) {
                if (!requireActivity().getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).getBoolean("IsShowedTutorialLikes", false)) {
                    if (!requireActivity().getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).getBoolean("IsShowedTutorialFilter", false)) {
                        requireActivity().getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit().putBoolean("IsShowedTutorialFilter", true).apply();
                    } else {
                        ((MainActivity) requireActivity()).StartRequestLocation(false);
                    }
                }
            }
        } catch (JSONException e) {
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // cancelAll drops every queued request tagged "SearchFragment", and the direct cancel
        // covers the latest stored request. Volley delivers no callbacks for cancelled requests,
        // so the handlers do not touch views after destruction.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll("SearchFragment");
        }
        if (stringRequestGetNearbys != null) {
            stringRequestGetNearbys.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ChechPermissioned();
    }
}
