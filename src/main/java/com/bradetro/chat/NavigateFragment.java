/*
 * Shows a swipeable card stack of suggested users loaded with SuggestsRequest from three strings:
 * the current user name and the like and dislike lists, which start empty. A reply is parsed into
 * seven parallel arrays and handed to a new CardStackAdapter. A reply whose "allowed" is false
 * sends the user back to login after clearing the stored name. The fragment passes itself to the
 * swipe listener, the request and the adapter, and keeps its shared state in public fields. A
 * filter dialog edits the stored search defaults and fetches again when dismissed. A location
 * button is visible only while no location permission is held.
 */
package com.bradetro.chat;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import ir.tapsell.plus.AgeRangeLabelListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import ir.tapsell.plus.DiscoverFilterSaver;
import com.android.volley.RequestQueue;
import ir.tapsell.plus.CardSwipeListener;
import ir.tapsell.plus.SuggestsRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigateFragment extends Fragment {
    public CardStackView cardStackView;
    public CardStackLayoutManager cardStackLayoutManager;
    private RequestQueue requestQueue;
    private StringRequest stringRequestGetSuggests;
    // variables for getSuggests
    public String user,likes,dislikes;
    private ImageButton location_btn;
    private TextView nullTxt;
    public int swipe_pos;
    /**
     * Users from the latest reply. Each successful response replaces it.
     */
    public JSONArray ja_users;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigate, container, false);
        requestQueue = Volley.newRequestQueue(requireContext());
        location_btn = v.findViewById(R.id.location_btn);
        location_btn.setOnClickListener(this::onLocationButtonClick);
        ImageButton filter_btn = v.findViewById(R.id.filter_btn);
        filter_btn.setOnClickListener(this::onFilterButtonClick);
        nullTxt = v.findViewById(R.id.nullTxt);
        user = Globals.getMyUserName(requireActivity());
        likes = "";
        dislikes = "";
        cardStackView = v.findViewById(R.id.cardstack);
        // The swipe listener gets this fragment. A threshold of 0.2 lets a short drag count as a
        // swipe.
        cardStackLayoutManager = new CardStackLayoutManager(getContext(), new CardSwipeListener(this));
        cardStackLayoutManager.setSwipeThreshold(0.2f);
        cardStackView.setLayoutManager(cardStackLayoutManager);
        GetSuggests(user,likes,dislikes);
        try {
            // 36000 seconds is 10 hours. While the likes tutorial flag is unset, the first visit
            // only sets IsShowedTutorialFilter, and later visits ask for location with false. A
            // bad or missing JSON value skips the whole check.
            if (new JSONObject(Globals.getUserFragResponse(requireActivity())).getInt("rgseconds") < 36000) { // newly registered user (10 hours)
                if(!requireActivity().getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).getBoolean("IsShowedTutorialLikes",false)) {
                    if(!requireActivity().getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).getBoolean("IsShowedTutorialFilter",false))
                        requireActivity().getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit().putBoolean("IsShowedTutorialFilter", true).apply();
                    else // request location
                        ((MainActivity)requireActivity()).StartRequestLocation(false);
                }
            }
        } catch (JSONException ignored) {}
        return v;
    }

    private void onFilterButtonClick(View view) {
        ShowSettingDialog();
    }

    private void onLocationButtonClick(View view) {
        ((MainActivity)requireActivity()).StartRequestLocation(true);
    }

    /**
     * Shows an error toast when the suggestions request fails.
     */
    private void handleSuggestsError(VolleyError error) {
        // Shows only a generic message. The error's details are not used.
        Toast.makeText(getContext(), getString(R.string.navigate_frg_error_try), Toast.LENGTH_LONG).show();
    }

    /**
     * Get list of recommendations.
     */
    public final void GetSuggests(String user,String likes,String dislikes) {
        // The empty-list text is hidden before each fetch and shown again only when a reply has
        // zero users.
        nullTxt.setVisibility(View.INVISIBLE);
        stringRequestGetSuggests = new SuggestsRequest(this, this::handleSuggestsResponse, this::handleSuggestsError, user,likes,dislikes);
        // 10-second timeout and one retry.
        stringRequestGetSuggests.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestGetSuggests.setTag("NavigateFragment");
        requestQueue.add(stringRequestGetSuggests);
    }

    /**
     * All seven arrays and "allowed" are required. A missing key throws, shows a toast and leaves
     * the previous cards in place.
     */
    private void handleSuggestsResponse(String response) {
        JSONArray ja_names;
        JSONArray ja_ages;
        JSONArray ja_cities;
        JSONArray ja_profiles;
        JSONArray ja_distances;
        JSONArray ja_isonlines;
        try {
            JSONObject ResultObj = new JSONObject(response);
            ja_users = ResultObj.getJSONArray("users");
            ja_names = ResultObj.getJSONArray("names");
            ja_ages = ResultObj.getJSONArray("ages");
            ja_cities = ResultObj.getJSONArray("cities");
            ja_profiles = ResultObj.getJSONArray("profiles");
            ja_distances = ResultObj.getJSONArray("distances");
            ja_isonlines = ResultObj.getJSONArray("isonlines");
            boolean allowed = ResultObj.getBoolean("allowed");
            if (!allowed) { // disabled or deleted account
                Globals.setMyUserName(requireActivity() ,null);
                Intent i = new Intent(requireActivity(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            // A new adapter is built for each reply, replacing the stack rather than merging it.
            // The arrays are expected to line up by index.
            CardStackAdapter cardStackAdapter = new CardStackAdapter(this,ja_users,ja_names,ja_ages,ja_cities,ja_profiles,ja_distances,ja_isonlines);
            cardStackView.setAdapter(cardStackAdapter);
            if (cardStackView.getAdapter() != null)
                cardStackView.getAdapter().notifyDataSetChanged();
            if (ja_users.length()==0)nullTxt.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Toast.makeText(getContext(),getString(R.string.navigate_frg_error_try), Toast.LENGTH_LONG).show();
        }
    }

    private void ChechPermissioned() {
        // The button shows only when both fine and coarse location are denied. Granting either one
        // hides it.
        if (ContextCompat.checkSelfPermission(requireActivity(),Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireActivity(),Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            location_btn.setVisibility(View.VISIBLE);
        else
            location_btn.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so a permission granted elsewhere hides the button when the user
        // comes back.
        ChechPermissioned();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(requestQueue != null)
            requestQueue.cancelAll("NavigateFragment");
        if(stringRequestGetSuggests != null)
            stringRequestGetSuggests.cancel();
    }

    /**
     * Builds the filter dialog from stored defaults. A null gender selects "any", "m" selects
     * male, and any other value selects female.
     */
    private void ShowSettingDialog() {
        final Dialog dialog = new Dialog(requireActivity(), R.style.dialogAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_settings_navigate);
        dialog.findViewById(R.id.close_filter_btn).setOnClickListener(view -> dialog.dismiss());
        RadioButton gender_rbtn0 = dialog.findViewById(R.id.gender_rbtn0); // any
        RadioButton gender_rbtn1 = dialog.findViewById(R.id.gender_rbtn1); // male
        RadioButton gender_rbtn2 = dialog.findViewById(R.id.gender_rbtn2); // female
        RangeSlider age_slider = dialog.findViewById(R.id.age_slider);
        Slider distance_slider = dialog.findViewById(R.id.distance_slider);
        TextView agerange_txt = dialog.findViewById(R.id.agerange_txt); // age range text
        TextView distance_txt = dialog.findViewById(R.id.distance_txt); // distance text
        // set gender variables
        if(Globals.getSearchDefaultGender(requireActivity()) == null) // if any is selected
            gender_rbtn0.setChecked(true);
        else {
            if(Globals.getSearchDefaultGender(requireActivity()).equals("m")) // if male is selected
                gender_rbtn1.setChecked(true);
            else // if female is selected
                gender_rbtn2.setChecked(true);
        }
        // set range slider values
        agerange_txt.setText(getString(R.string.globals_age_range) + " " + (int) Globals.getSearchDefaultAgeMax(requireActivity()) + " - " + (int) Globals.getSearchDefaultAgeMin(requireActivity())); // set default value
        // The age label is written once from stored defaults above. This listener takes over for
        // changes on the slider.
        age_slider.addOnChangeListener(new AgeRangeLabelListener(requireActivity() , agerange_txt , 0)); // set listener
        distance_slider.addOnChangeListener((slider, value, fromUser) -> distance_txt.setText((int) value + " " + getString(R.string.navigate_frg_kilometer))); // set listener
        age_slider.setValues((float) Globals.getSearchDefaultAgeMin(requireActivity()), (float) Globals.getSearchDefaultAgeMax(requireActivity())); // set default values
        // The stored distance is read from "SNetworkPrefs", with 100 as the default when none is
        // saved.
        distance_slider.setValue(requireActivity().getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).getInt("SrchDfltDistance",100)); // set default values
        // handle save button
        dialog.findViewById(R.id.save_btn).setOnClickListener(new DiscoverFilterSaver(gender_rbtn0, requireActivity(), gender_rbtn1, age_slider, distance_slider, dialog));
        dialog.show();
        // Every dismissal fetches again, including the close button, so the list is reloaded even
        // when nothing was saved.
        dialog.setOnDismissListener(dismissed -> GetSuggests(user,likes,dislikes));
    }
}
