/*
 * Lists the users the current account has blocked and lets them be unblocked. onCreateView builds
 * the list, creates a Volley queue and calls GetBlocks, which pull-to-refresh also calls. A reply
 * fills a new BlocksAdapter from five parallel JSON arrays, and a successful UnblockUser reply
 * reloads the list. Both requests carry one tag, so onDestroy can cancel whatever is still queued.
 * Any reply whose "allowed" flag is false clears the stored user name and restarts at
 * LoginActivity in a fresh task.
 */
package com.bradetro.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.tapsell.plus.PhotoOrUnblockRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;
import ir.tapsell.plus.ChatApiRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlocksFragment extends Fragment {

    private RequestQueue requestQueue;
    private RecyclerView recyclerView;
    private TextView nullTxt;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Both request fields are held so onDestroy can cancel them directly; each stays null until
     * its first send.
     */
    @Nullable
    private StringRequest stringRequestBlocks;
    @Nullable
    private StringRequest stringRequestUnblock;

    /**
     * Hides the empty-list text and starts the spinner before sending; both handlers stop the
     * spinner. The retry policy gives a 10-second timeout and zero retries, so one failed attempt
     * goes straight to onGetBlocksError.
     */
    private void GetBlocks() {

        nullTxt.setVisibility(View.INVISIBLE);
        refreshLayout.setRefreshing(true);
        stringRequestBlocks = new ChatApiRequest(this,this::onGetBlocksResponse, this::onGetBlocksError);
        stringRequestBlocks.setRetryPolicy(new DefaultRetryPolicy(10000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Must stay identical to the tag handed to requestQueue.cancelAll in onDestroy. Both requests in
        // this fragment share it.
        stringRequestBlocks.setTag("BlocksFragment");
        requestQueue.add(stringRequestBlocks);
    }

    /**
     * Uses the same 10-second, no-retry policy and shared tag as GetBlocks. The list itself is
     * left alone here; it is reloaded only when the server reports success.
     */
    public final void UnblockUser(String othname) {
        refreshLayout.setRefreshing(true);
        stringRequestUnblock = new PhotoOrUnblockRequest(this,this::onUnblockResponse,this::onUnblockError,othname);
        stringRequestUnblock.setRetryPolicy(new DefaultRetryPolicy(10000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        stringRequestUnblock.setTag("BlocksFragment");
        requestQueue.add(stringRequestUnblock);
    }

    private void onGetBlocksError(@NonNull VolleyError error) {
        refreshLayout.setRefreshing(false);
        Toast.makeText(getContext(), getString(R.string.blocks_frg_error_try), Toast.LENGTH_LONG).show();
    }

    /**
     * Expects the arrays users, names, ages, cities and profiles plus the boolean allowed. A
     * missing key or a malformed body throws JSONException, which shows the error toast and keeps
     * the previous adapter. The arrays go to the adapter side by side, so index i in each
     * describes the same user.
     */
    private void onGetBlocksResponse(@NonNull String response) {
        refreshLayout.setRefreshing(false);
        try {
            JSONObject responseobj = new JSONObject(response);
            JSONArray Nicknames = responseobj.getJSONArray("users");
            JSONArray Names = responseobj.getJSONArray("names");
            JSONArray Ages = responseobj.getJSONArray("ages");
            JSONArray Cities = responseobj.getJSONArray("cities");
            JSONArray Profiles = responseobj.getJSONArray("profiles");
            boolean allowed = responseobj.getBoolean("allowed");

            // FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK removes the current task's activities, so
            // back cannot return to this screen after the session is refused.
            if (!allowed) {
                Globals.setMyUserName(requireActivity(), null);
                Intent loginactivity = new Intent(requireActivity(), LoginActivity.class);
                loginactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginactivity);
            }

            // A fresh adapter replaces the old one on every load, so rows removed by an unblock
            // disappear once the reload arrives.
            BlocksAdapter rvAdapter = new BlocksAdapter(this, Nicknames, Names, Ages, Cities, Profiles);
            recyclerView.setAdapter(rvAdapter);


            // Only the users array decides emptiness; nullTxt shows again only here, after
            // GetBlocks hid it.
            if (Nicknames.length() == 0)
                nullTxt.setVisibility(View.VISIBLE);

        } catch (JSONException ignore) {
            Toast.makeText(getContext(), getString(R.string.blocks_frg_error_try), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The toast text comes from a string resource named after stnum. For example, stnum 3 looks up
     * srvrmsg_num_3 in this app's package. The toast is shown whatever the status is.
     */
    private void onUnblockResponse(@NonNull String response) {
        refreshLayout.setRefreshing(false);
        try {
            JSONObject responseobj = new JSONObject(response);
            boolean status = responseobj.getBoolean("status");
            int stnum = responseobj.getInt("stnum");
            String msg_id = "srvrmsg_num_" + stnum;
            @SuppressLint("DiscouragedApi") int msgresId = getResources().getIdentifier(msg_id, "string", requireActivity().getPackageName());
            String msg = getString(msgresId);
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            boolean allowed = responseobj.getBoolean("allowed");

            if (!allowed) {
                Globals.setMyUserName(requireActivity(), null);
                Intent loginactivity = new Intent(requireActivity(), LoginActivity.class);
                loginactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginactivity);
            }

            // A reload turns the spinner on again until the new list arrives.
            if (status) GetBlocks();

        } catch (JSONException ignore) {
            Toast.makeText(getContext(), getString(R.string.blocks_frg_error_try), Toast.LENGTH_LONG).show();
        }
    }

    private void onUnblockError(@NonNull VolleyError error) {
        refreshLayout.setRefreshing(false);
        Toast.makeText(getContext(), getString(R.string.blocks_frg_error_try), Toast.LENGTH_LONG).show();
    }

    private void closeFragment(View view)
    {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.fragment_blocks, container, false);
        nullTxt= vw.findViewById(R.id.nullTxt);

        requestQueue = Volley.newRequestQueue(requireContext());

        recyclerView = vw.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(getContext(),1,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);

        refreshLayout = vw.findViewById(R.id.rfrsh_lyt);
        refreshLayout.setOnRefreshListener(this::GetBlocks);
        GetBlocks();

        vw.findViewById(R.id.close_btn).setOnClickListener(this::closeFragment);

        return vw;
    }

    /**
     * Cancels by tag, then cancels each held request directly. Volley skips delivery for a
     * canceled request, so no handler reaches the views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll("BlocksFragment");
        }
        if (stringRequestBlocks != null) {
            stringRequestBlocks.cancel();
        }
        if (stringRequestUnblock != null) {
            stringRequestUnblock.cancel();
        }
    }
}
