/*
 * Shows the signed-in user's profile: name line, details, a main photo and up to five more gallery
 * slots. onResume first draws the cached reply from Globals.getUserFragResponse, then sends a
 * BasicInfoRequest; a reply that differs from the cache is saved to shared preferences and redrawn
 * through SetupFrag. SetupFrag also sends the user to LoginActivity when the reply's "allowed"
 * flag is false. The buy button opens a plan picker dialog or shows the current plan, depending on
 * Globals.getSubscription. onCreateView must have run before onResume, since both the redraw and
 * the request use the views and the queue it creates.
 */
package com.bradetro.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import ir.tapsell.plus.BasicInfoRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment {

    private ImageView profile_iv, profile2_iv, profile3_iv, profile4_iv, profile5_iv, profile6_iv;
    private TextView name_age_city_tv, about_tv, work_tv, education_tv, height_tv, weight_tv;
    private ViewGroup profile2_ivp, profile3_ivp, profile4_ivp, profile5_ivp, profile6_ivp;
    private RequestQueue requestQueue;
    private StringRequest stringRequestGetBasicInfo;
    private ImageButton buysub_imgbtn;
    public DiscreteScrollView scrollView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user, container, false);

        // A new queue is made each time the view is created; its requests carry the "UserFragment"
        // tag so onDestroy can cancel them.
        requestQueue = Volley.newRequestQueue(requireContext());

        buysub_imgbtn = rootView.findViewById(R.id.buysub_imgbtn);

        work_tv = rootView.findViewById(R.id.work_tv);
        education_tv = rootView.findViewById(R.id.education_tv);
        about_tv = rootView.findViewById(R.id.about_tv);
        height_tv = rootView.findViewById(R.id.height_tv);
        weight_tv = rootView.findViewById(R.id.weight_tv);

        // Method references keep the click handlers private to this fragment.
        buysub_imgbtn.setOnClickListener(v -> onBuyClick(v));
        rootView.findViewById(R.id.editprof_btn).setOnClickListener(v -> onEditProfileClick(v));
        rootView.findViewById(R.id.edit_info).setOnClickListener(v -> onEditInfoClick(v));
        rootView.findViewById(R.id.edit_support).setOnClickListener(v -> onSupportChatClick(v));

        profile2_ivp = rootView.findViewById(R.id.prof2_ivp);
        profile3_ivp = rootView.findViewById(R.id.prof3_ivp);
        profile4_ivp = rootView.findViewById(R.id.prof4_ivp);
        profile5_ivp = rootView.findViewById(R.id.prof5_ivp);
        profile6_ivp = rootView.findViewById(R.id.prof6_ivp);

        profile_iv = rootView.findViewById(R.id.profile_iv);
        profile2_iv = rootView.findViewById(R.id.prof2_iv);
        profile3_iv = rootView.findViewById(R.id.prof3_iv);
        profile4_iv = rootView.findViewById(R.id.prof4_iv);
        profile5_iv = rootView.findViewById(R.id.prof5_iv);
        profile6_iv = rootView.findViewById(R.id.prof6_iv);

        profile_iv.setOnClickListener(v -> onProfilePhoto1Click(v));
        profile2_iv.setOnClickListener(v -> onProfilePhoto2Click(v));
        profile3_iv.setOnClickListener(v -> onProfilePhoto3Click(v));
        profile4_iv.setOnClickListener(v -> onProfilePhoto4Click(v));
        profile5_iv.setOnClickListener(v -> onProfilePhoto5Click(v));
        profile6_iv.setOnClickListener(v -> onProfilePhoto6Click(v));

        name_age_city_tv = rootView.findViewById(R.id.name_age_city_tv);


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tag matches the one GetBasicInfo sets, so every pending basic-info request is
        // cancelled; cancelled Volley requests deliver no callback, so onBasicInfoLoaded can't
        // reach requireActivity after the fragment is gone.
        if (requestQueue != null) {
            requestQueue.cancelAll("UserFragment");
        }
        if (stringRequestGetBasicInfo != null) {
            stringRequestGetBasicInfo.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Drawing the cached reply first fills the screen at once; since this runs on every
        // resume, each return to the screen also sends a fresh request.
        if (Globals.isValidText(Globals.getUserFragResponse(requireActivity()))) {
            SetupFrag(Globals.getUserFragResponse(requireActivity()));
        }

        GetBasicInfo();
        // Level 0 shows the bag icon; any other value shows the verified icon.
        if (Globals.getSubscription(requireActivity()) == 0) {
            buysub_imgbtn.setImageResource(R.drawable.ic_outline_shopping_bag_24);
        } else {
            buysub_imgbtn.setImageResource(R.drawable.ic_outline_verified_24);
        }

    }

    private void GetBasicInfo() {
        String username = Globals.getMyUserName(requireActivity());

        // Only the newest request is held in the field; older ones can still be cancelled through
        // the shared tag.
        stringRequestGetBasicInfo = new BasicInfoRequest(this::onBasicInfoLoaded, UserFragment::ignoreBasicInfoError, username);
        // Ten-second timeout, one retry, default backoff multiplier.
        stringRequestGetBasicInfo.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestGetBasicInfo.setTag("UserFragment");
        requestQueue.add(stringRequestGetBasicInfo);
    }

    /**
     * preurl is stored before the cache comparison, so it is saved even when the reply matches the
     * cache. A reply that is not JSON or lacks preurl leaves the cache and the screen as they are.
     */
    private void onBasicInfoLoaded(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String preurl = jsonObject.getString("preurl");
            if (Globals.isValidText(preurl)) {
                Globals.setGlobalStorageLink(requireActivity(), preurl);
            }
        } catch (JSONException e) {
            // not the server's answer: the cached content stays
            return;
        }
        // Any textual difference, even in key order or spacing, counts as new and triggers both
        // the write and a redraw; an identical reply skips both.
        if (!response.equals(Globals.getUserFragResponse(requireActivity()))) {
            requireActivity().getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit()
                    .putString("UserFragResponse", response).apply();
            SetupFrag(response);
        }
    }

    /**
     * Failures are dropped: the cached screen stays until the next resume sends another request.
     */
    private static void ignoreBasicInfoError(VolleyError error) {
    }

    private void SetupFrag(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Every key is read before any view changes, so one missing key throws before preurl
            // is saved and leaves all views as they were.
            String name = jsonObject.getString("name");
            String ages = jsonObject.getString("age");
            String city = jsonObject.getString("city");
            // only checked for presence
            jsonObject.getString("profile");
            // Profile photo URLs come from the "gallery" array in the JSON
            JSONArray jsonArray = jsonObject.getJSONArray("gallery");
            String preurl = jsonObject.getString("preurl");
            String work = jsonObject.getString("work");
            String education = jsonObject.getString("education");
            String about = jsonObject.getString("about");
            String height = jsonObject.getString("height");
            String weight = jsonObject.getString("weight");
            boolean isAllowed = jsonObject.getBoolean("allowed");

            if (Globals.isValidText(preurl)) {
                Globals.setGlobalStorageLink(requireActivity(), preurl);
            }

            // There is no return, so the views below are still filled after the login screen is
            // started.
            if (!isAllowed) {
                // Not allowed: clear the stored user and go back to login
                Globals.setMyUserName(requireActivity(), null);
                Intent intent = new Intent(requireActivity(), LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task, so Back can't come
                // back to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            // Empty values show an ellipsis; height and weight get unit suffixes, e.g. "175"
            // becomes "175 cm".
            if (Globals.isValidText(work)) {
                work_tv.setText(work);
            } else {
                work_tv.setText("\u2026");
            }
            if (Globals.isValidText(education)) {
                education_tv.setText(education);
            } else {
                education_tv.setText("\u2026");
            }
            if (Globals.isValidText(about)) {
                about_tv.setText(about);
            } else {
                about_tv.setText("\u2026");
            }
            if (Globals.isValidText(height)) {
                height_tv.setText(height + " cm");
            } else {
                height_tv.setText("\u2026");
            }
            if (Globals.isValidText(weight)) {
                weight_tv.setText(weight + " kg");
            } else {
                weight_tv.setText("\u2026");
            }

            // An empty part shows as "-": name "X", age "25" and an empty city give X, spacer, 25,
            // spacer, "-".
            String mName = "-", mAge = "-", mCity = "-";
            if (Globals.isValidText(name)) {
                mName = name;
            }
            if (Globals.isValidText(ages)) {
                mAge = ages;
            }
            if (Globals.isValidText(city)) {
                mCity = city;
            }
            String s = mName +
                    getString(R.string.glob_nameagecity_spacer) +
                    mAge +
                    getString(R.string.glob_nameagecity_spacer) +
                    mCity;
            name_age_city_tv.setText(s);

            // Index 0 fills the main photo, which is never hidden, so an empty entry leaves its
            // previous image. Indexes 1 to 5 fill slots 2 to 6, each slot's parent being hidden
            // when its entry is missing or empty; entries after index 5 are not shown.
            if (jsonArray.length() > 0 && Globals.isValidText(jsonArray.getString(0))) {
                Glide.with(requireActivity())
                        .load(Globals.getImageLink(requireActivity()) + jsonArray.getString(0))
                        .centerCrop()
                        .into(profile_iv);
            }
            if (jsonArray.length() > 1 && Globals.isValidText(jsonArray.getString(1))) {
                profile2_ivp.setVisibility(View.VISIBLE);
                Glide.with(requireActivity())
                        .load(Globals.getImageLink(requireActivity()) + jsonArray.getString(1))
                        .centerCrop()
                        .into(profile2_iv);
            } else {
                profile2_ivp.setVisibility(View.GONE);
            }
            if (jsonArray.length() > 2 && Globals.isValidText(jsonArray.getString(2))) {
                profile3_ivp.setVisibility(View.VISIBLE);
                Glide.with(requireActivity())
                        .load(Globals.getImageLink(requireActivity()) + jsonArray.getString(2))
                        .centerCrop()
                        .into(profile3_iv);
            } else {
                profile3_ivp.setVisibility(View.GONE);
            }
            if (jsonArray.length() > 3 && Globals.isValidText(jsonArray.getString(3))) {
                profile4_ivp.setVisibility(View.VISIBLE);
                Glide.with(requireActivity())
                        .load(Globals.getImageLink(requireActivity()) + jsonArray.getString(3))
                        .centerCrop()
                        .into(profile4_iv);
            } else {
                profile4_ivp.setVisibility(View.GONE);
            }
            if (jsonArray.length() > 4 && Globals.isValidText(jsonArray.getString(4))) {
                profile5_ivp.setVisibility(View.VISIBLE);
                Glide.with(requireActivity())
                        .load(Globals.getImageLink(requireActivity()) + jsonArray.getString(4))
                        .centerCrop()
                        .into(profile5_iv);
            } else {
                profile5_ivp.setVisibility(View.GONE);
            }
            if (jsonArray.length() > 5 && Globals.isValidText(jsonArray.getString(5))) {
                profile6_ivp.setVisibility(View.VISIBLE);
                Glide.with(requireActivity())
                        .load(Globals.getImageLink(requireActivity()) + jsonArray.getString(5))
                        .centerCrop()
                        .into(profile6_iv);
            } else {
                profile6_ivp.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Malformed response: leave the views as they are
        }

    }

    private void onEditProfileClick(View v) {
        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        startActivity(intent);
    }

    private void onEditInfoClick(View v) {
        Intent intent = new Intent(requireActivity(), EditInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Opens NewChatActivity with "0" as the "user2" extra.
     */
    private void onSupportChatClick(View v) {
        Intent intent = new Intent(requireActivity(), NewChatActivity.class);
        intent.putExtra("user2", "0");
        startActivity(intent);
    }

    /**
     * The icon is refreshed from the current level on each click, as in onResume.
     */
    private void onBuyClick(View v) {
        if (Globals.getSubscription(requireActivity()) == 0) {
            buysub_imgbtn.setImageResource(R.drawable.ic_outline_shopping_bag_24);
            ShowBuyDialog();
        } else {
            buysub_imgbtn.setImageResource(R.drawable.ic_outline_verified_24);
            String msg = getString(R.string.user_frg_status);
            // Levels 1, 2 and 3 pick their own message; any other nonzero level keeps the generic
            // status text.
            switch (Globals.getSubscription(requireActivity())) {
                case 1:
                    msg = getString(R.string.user_frg_type_sub7);
                    break;
                case 2:
                    msg = getString(R.string.user_frg_type_sub30);
                    break;
                case 3:
                    msg = getString(R.string.user_frg_type_sub90);
                    break;
            }
            Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void ShowBuyDialog() {
        final Dialog dialog = new Dialog(requireActivity(), R.style.dialogAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            // The transparent window background leaves only the drawing of dialog_buy visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_buy);

        // The field is replaced each time the dialog opens.
        scrollView = dialog.findViewById(R.id.picker);
        // Wrapping UserBuyAdapter, built with this fragment, in InfiniteScrollAdapter makes the
        // picker loop; scrollToPosition(1) starts it at position 1 rather than 0.
        InfiniteScrollAdapter adapter = InfiniteScrollAdapter.wrap(new UserBuyAdapter(this));
        scrollView.setAdapter(adapter);
        scrollView.setItemTransitionTimeMillis(100);
        // Centered scaling: min scale 0.2
        scrollView.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.2f).build());

        scrollView.scrollToPosition(1);

        dialog.show();
    }

    /**
     * All six photo handlers open EditProfileActivity with no extras, so which slot was tapped is
     * not passed on.
     */
    private void onProfilePhoto1Click(View view) {
        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        startActivity(intent);
    }
    private void onProfilePhoto2Click(View view) {
        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        startActivity(intent);
    }
    private void onProfilePhoto3Click(View view) {
        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        startActivity(intent);
    }
    private void onProfilePhoto4Click(View view) {
        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        startActivity(intent);
    }
    private void onProfilePhoto5Click(View view) {
        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        startActivity(intent);
    }
    private void onProfilePhoto6Click(View view) {
        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        startActivity(intent);
    }

}
