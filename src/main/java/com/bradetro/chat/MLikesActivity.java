/*
 * Shows a three-column grid of users fetched through ChatApiRequest, with pull-to-refresh. Both
 * onCreate and each refresh call GetMLikes. GetMLikes parses parallel JSON arrays from the
 * response, assigns them to the MLikesAdapter fields, and redraws the grid. When the response's
 * "allowed" flag is false, it clears the stored user name and opens LoginActivity in a new task.
 * Requests carry a tag that onDestroy uses to cancel them.
 */
package com.bradetro.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;
import ir.tapsell.plus.ChatApiRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLikesActivity extends AppCompatActivity {

    private RequestQueue requestQueue;
    private StringRequest stringRequestGetMLikes;

    private SwipeRefreshLayout refreshLayout;
    private MLikesAdapter mRcyclerAdapter;

    public int nlimit = 0;

    private TextView nullTxt;


    /**
     * Hides the empty-list text and shows the spinner first; the success and error callbacks both
     * turn the spinner off.
     */
    final void GetMLikes() {
        nullTxt.setVisibility(View.INVISIBLE);
        refreshLayout.setRefreshing(true);

        stringRequestGetMLikes = new ChatApiRequest(MLikesActivity.this, response -> {
            refreshLayout.setRefreshing(false);

            try {

                Log.e("applog", response);

                JSONObject jsonObject = new JSONObject(response);
                // The arrays are read as parallel lists, with one user per shared index. Any
                // missing key throws JSONException, which shows a toast and leaves the adapter's
                // previous data in place.
                JSONArray idArray = jsonObject.getJSONArray("users");
                JSONArray nameArray = jsonObject.getJSONArray("names");
                JSONArray ageArray = jsonObject.getJSONArray("ages");
                JSONArray cityArray = jsonObject.getJSONArray("cities");
                JSONArray imageUrlArray = jsonObject.getJSONArray("profiles");
                JSONArray distancesArray = jsonObject.getJSONArray("distances");
                JSONArray onlineFlagsArray = jsonObject.getJSONArray("isonlines");
                // Not stored, but the key must still be present or parsing fails with the same
                // toast.
                jsonObject.getJSONArray("bticks");

                final boolean allowed = jsonObject.getBoolean("allowed");

                if (!allowed) {
                    Globals.setMyUserName(MLikesActivity.this, null);
                    Intent intent = new Intent(MLikesActivity.this, LoginActivity.class);
                    // These flags make LoginActivity the root of a new task, which clears this
                    // activity and the rest of the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                // Replaces the adapter's arrays outright rather than appending, so a refresh shows
                // only the latest response.
                mRcyclerAdapter.ids = idArray;
                mRcyclerAdapter.names = nameArray;
                mRcyclerAdapter.ages = ageArray;
                mRcyclerAdapter.cities = cityArray;
                mRcyclerAdapter.imageUrls = imageUrlArray;
                mRcyclerAdapter.distances = distancesArray;
                mRcyclerAdapter.onlineFlags = onlineFlagsArray;

                mRcyclerAdapter.notifyDataSetChanged();

                // Shows the empty-list text only after a successful parse with zero users.
                if (idArray.length() == 0) {
                    nullTxt.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                Toast.makeText(MLikesActivity.this, getString(R.string.search_frg_error_try), Toast.LENGTH_LONG).show();
            }

        }, error -> {
            refreshLayout.setRefreshing(false);
            Toast.makeText(MLikesActivity.this, getString(R.string.search_frg_error_try), Toast.LENGTH_LONG).show();
            Log.e("applog", "" + error);

        });
        // A 100000 ms timeout with zero retries, so a slow request fails once and is not sent
        // again.
        stringRequestGetMLikes.setRetryPolicy(new DefaultRetryPolicy(100000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Same tag string as passed to requestQueue.cancelAll in onDestroy. Keep the two identical.
        stringRequestGetMLikes.setTag("SearchFragment");
        requestQueue.add(stringRequestGetMLikes);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mlikes);

        requestQueue = Volley.newRequestQueue(this);

        nullTxt = findViewById(R.id.nullTxt);


        findViewById(R.id.close_btn).setOnClickListener(v -> onBackPressed());

        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Three columns, scrolling vertically.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));


        // Empty arrays give the adapter zero items until the first response arrives.
        JSONArray idsar = new JSONArray();
        JSONArray namesar = new JSONArray();
        JSONArray ages = new JSONArray();
        JSONArray cities = new JSONArray();
        JSONArray images = new JSONArray();
        JSONArray distances = new JSONArray();
        JSONArray onlineFlags = new JSONArray();


        mRcyclerAdapter = new MLikesAdapter(this, idsar, namesar, ages, cities, images, distances, onlineFlags);
        mRecyclerView.setAdapter(mRcyclerAdapter);


        refreshLayout = findViewById(R.id.rfrsh_lyt);
        refreshLayout.setOnRefreshListener(() -> {

            GetMLikes();

        });

        GetMLikes();


    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (requestQueue != null) {
            // Cancels every request tagged "SearchFragment" in this queue, so no callback touches
            // views after the activity is destroyed.
            requestQueue.cancelAll("SearchFragment");
        }
        if (stringRequestGetMLikes != null) stringRequestGetMLikes.cancel();


    }


}
