/*
 * Shows a list of users drawn from six parallel JSON arrays that belong to MainActivity, one row
 * per entry, with an unread highlight, an online marker, a relative time and an avatar. Each time
 * the fragment resumes it queues a ChatApiRequest. If the reply says the account is not allowed,
 * it clears the stored user name and restarts at the login screen. If the reply's status is true,
 * it asks MainActivity to reload the lists through GetMsgslikes, and pull-to-refresh does the
 * same. Requests carry the tag "MessagesFragment2" so that onDestroy can cancel any still pending.
 */
package com.bradetro.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;
import ir.tapsell.plus.ChatApiRequest;
import com.android.volley.toolbox.Volley;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment2 extends Fragment {
    /**
     * Pull-to-refresh container. Its listener only asks the activity to reload the data.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Volley queue created in onCreateView. SetVisitLikes needs it, so that method must run after
     * onCreateView, which onResume does.
     */
    private RequestQueue requestQueue;
    private StringRequest stringRequestSetVisitLikes;

    /**
     * Adapter over six parallel arrays indexed by row position. The row count comes from users
     * alone, so each other array must be at least as long, or its getter throws a JSONException
     * that the bind step swallows.
     */
    public static class RcyclerAdapter extends RecyclerView.Adapter<RcyclerAdapter.mViewHolder> {
        private Context context;
        private JSONArray users,names,lkseconds,profiles,isreads,isonlines;

        /**
         * Keeps references to the arrays it is given, so rows read whatever the arrays hold at
         * bind time.
         */
        public RcyclerAdapter(Context context, JSONArray users, JSONArray names, JSONArray lkseconds, JSONArray profiles, JSONArray isreads, JSONArray isonlines) {
            this.context = context;
            this.users = users;
            this.names = names;
            this.lkseconds = lkseconds;
            this.profiles = profiles;
            this.isreads = isreads;
            this.isonlines = isonlines;
        }

        /**
         * Swaps in new arrays and context, then redraws every row, since notifyDataSetChanged
         * gives no per-item changes.
         */
        public void Update(Context context, JSONArray users, JSONArray names, JSONArray lkseconds, JSONArray profiles, JSONArray isreads, JSONArray isonlines) {
            this.context = context;
            this.users = users;
            this.names = names;
            this.lkseconds = lkseconds;
            this.profiles = profiles;
            this.isreads = isreads;
            this.isonlines = isonlines;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_likes, parent, false);

            return new mViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final mViewHolder holder, final int position) {
            // Text, time and image each sit in their own try block, so a bad value in one array
            // blanks only that part of the row.
            try {
                String strr =names.getString(position) + " " + context.getString(R.string.messages2_frg_matched_your_prof);
                holder.rcyclr_tv1.setText(strr);
                // An isread of 0 means unread and gets the title color, while any other value gets
                // the message color. Compound drawables are always reset in every branch because
                // holders are recycled; without this, an offline row could keep a previous row's
                // online dot.
                if(isreads.getInt(position) == 0) { // unread msg
                    holder.rcyclr_tv1.setTextColor(context.getResources().getColor(R.color.GlobalTiltleColor));
                    if(isonlines.getBoolean(position)) { // user is online now
                        holder.rcyclr_tv1.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                ContextCompat.getDrawable(context, R.drawable.green_online),
                                null
                        );
                        // The second call replaces all four drawables, so in English the dot
                        // appears only at the start of the line. In other languages it stays at
                        // the end.
                        if (Locale.getDefault().getLanguage().equals("en")) {
                            holder.rcyclr_tv1.setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(context, R.drawable.green_online),
                                    null,
                                    null,
                                    null
                            );
                        }
                    }
                    else { // offline user
                        holder.rcyclr_tv1.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                null,
                                null
                        );
                    }
                }
                else { // read msg
                    if(isonlines.getBoolean(position)) {
                        holder.rcyclr_tv1.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                ContextCompat.getDrawable(context, R.drawable.green_online),
                                null
                        );
                        if (Locale.getDefault().getLanguage().equals("en")) {
                            holder.rcyclr_tv1.setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(context, R.drawable.green_online),
                                    null,
                                    null,
                                    null
                            );
                        }
                    }
                    else { // offline user
                        holder.rcyclr_tv1.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                null,
                                null
                        );
                    }
                    // The read color is set after the drawables. A read row differs from an unread
                    // one only in this color.
                    holder.rcyclr_tv1.setTextColor(context.getResources().getColor(R.color.GlobalMsgColor));
                }
            } catch (JSONException ignored) {}
            // set right time format
            try {
                // Converts seconds into 5-minute blocks. For example, 100 s gives 0 blocks and
                // shows "now", and 1000 s gives 3 blocks, shown as 15 minutes. Thresholds: 12
                // blocks is one hour, 288 is one day, 8640 is 30 days and 103680 is 360 days.
                int secLast = lkseconds.getInt(position) / 300; // 1 block=300 sec=5 min
                String strr="";
                if (secLast < 1) strr = context.getString(R.string.srvrtime_now);
                else if (secLast < 12) {
                    strr=(secLast*5) + " " + context.getString(R.string.srvrtime_minute_ago);
                    // In English the minute word is always pluralized, because this branch only
                    // yields 5 to 55 minutes.
                    if (Locale.getDefault().getLanguage().equals("en")) strr = strr.replace(context.getString(R.string.srvrtime_minute),context.getString(R.string.srvrtime_minute) + "s");
                }
                else if (secLast < 288) {
                    // For example, 4000 s gives 13 blocks and 13/12 = 1, so this shows "1" with a
                    // singular hour. 7300 s gives 24 blocks, which shows 2 hours.
                    strr = (secLast/12) + " " + context.getString(R.string.srvrtime_hour_ago);
                    if (secLast/12 > 1 && Locale.getDefault().getLanguage().equals("en")) strr = strr.replace(context.getString(R.string.srvrtime_hour),context.getString(R.string.srvrtime_hour) + "s");
                }
                else if (secLast < 8640) {
                    // Days are counted in 288-block units. For example, 100000 s gives 333 blocks
                    // and 333/288 = 1 day.
                    strr=(secLast/288) +" "+context.getString(R.string.srvrtime_day_ago);
                    if (secLast/288 > 1 && Locale.getDefault().getLanguage().equals("en")) strr = strr.replace(context.getString(R.string.srvrtime_day),context.getString(R.string.srvrtime_day) + "s");
                }
                else if (secLast < 103680) {
                    // Months are taken as 30 days (8640 blocks), so 360 days or more falls through
                    // to the "long time ago" text.
                    strr=(secLast/8640) +" "+context.getString(R.string.srvrtime_month_ago);
                    if (secLast/8640 > 1 && Locale.getDefault().getLanguage().equals("en")) strr = strr.replace(context.getString(R.string.srvrtime_month),context.getString(R.string.srvrtime_month) + "s");
                }
                else strr=context.getString(R.string.srvrtime_long_time_ago);
                holder.rcyclr_tv2.setText(strr);
                // The time text uses the same read/unread color rule as the title.
                if(isreads.getInt(position) == 0) // unread msg
                    holder.rcyclr_tv2.setTextColor(context.getResources().getColor(R.color.GlobalTiltleColor));
                else // read msg
                    holder.rcyclr_tv2.setTextColor(context.getResources().getColor(R.color.GlobalMsgColor));

            } catch (JSONException ignored) {}
            // set image
            try {
                // The placeholder color is picked by user id modulo 20 and looked up by resource
                // name. For example, user 43 gives "pclr3".
                String clrName="pclr"+users.getInt(position)%20;
                int clr =context.getResources().getIdentifier(clrName,"color",context.getPackageName());
                ColorDrawable back =new ColorDrawable(ContextCompat.getColor(context, clr));
                // The image URL is the global image base plus this row's profile entry. The
                // colored drawable shows while the image loads.
                Glide.with(context)
                        .load(Globals.getImageLink(context) + profiles.getString(position))
                        .placeholder(back)
                        .centerCrop()
                        .into(holder.rcyclr_iv);
                // Unread rows show the new badge at full opacity. Read rows hide it with
                // INVISIBLE, which keeps its layout space, and dim the avatar to 0.85.
                if(isreads.getInt(position) == 0) { // not-seen msg
                    holder.new_tv.setVisibility(View.VISIBLE);
                    holder.rcyclr_iv.setAlpha((float) 1.00);
                }
                else { // seen msg
                    holder.new_tv.setVisibility(View.INVISIBLE);
                    holder.rcyclr_iv.setAlpha((float) 0.85);
                }

            } catch (JSONException ignored) {}
            // Tapping the row opens the chat and tapping the avatar opens the profile. Both are
            // bound again on each bind, so a recycled holder gets the current position.
            holder.parentView.setOnClickListener(view -> openChatFromClick(position, view));
            holder.rcyclr_iv.setOnClickListener(view -> openProfileFromClick(position, view));
        }

        /**
         * Passes this row's users entry as "user2". If that entry cannot be read as a string,
         * nothing opens.
         */
        private void openProfileFromClick(int position, View view) {
            try {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("user2",users.getString(position));
                context.startActivity(intent);
            } catch (JSONException ignored) {}
        }

        /**
         * Same "user2" extra as the profile path, but it opens NewChatActivity.
         */
        private void openChatFromClick(int position, View view) {
            try {
                Intent intent = new Intent(context, NewChatActivity.class);
                intent.putExtra("user2",users.getString(position));
                context.startActivity(intent);
            } catch (JSONException ignored) {}
        }

        @Override
        public int getItemCount() {
            // The row count depends on users only. See the length rule on the class.
            return users.length();
        }

        /**
         * Looks up the row's views once per inflated layout, so binding does no findViewById
         * calls.
         */
        public static class mViewHolder extends RecyclerView.ViewHolder {
            TextView rcyclr_tv1,rcyclr_tv2,rcyclr_tv3,new_tv;
            ImageView rcyclr_iv;
            View parentView;

            public mViewHolder(@NonNull View itemView) {
                super(itemView);
                rcyclr_tv1 = itemView.findViewById(R.id.rcyclr_tv1);
                rcyclr_tv2 = itemView.findViewById(R.id.rcyclr_tv2);
                rcyclr_tv3 = itemView.findViewById(R.id.rcyclr_tv3);
                new_tv = itemView.findViewById(R.id.new_tv);
                rcyclr_iv = itemView.findViewById(R.id.rcyclr_iv);
                parentView=itemView;
            }
        }
    }

    /**
     * Runs on every resume. The error callback is empty, so failures are silent. "status" is read
     * before "allowed", so a reply missing "status" throws before the account check happens.
     */
    public void SetVisitLikes() {
        stringRequestSetVisitLikes = new ChatApiRequest(this, response -> {
            try {
                JSONObject ResultObj = new JSONObject(response);
                boolean result = ResultObj.getBoolean("status");
                boolean allowed = ResultObj.getBoolean("allowed");
                if (!allowed) { // disabled or deleted account
                    Globals.setMyUserName(requireActivity() ,null);
                    Intent i = new Intent(requireActivity(), LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                // This check still runs after the login redirect, so both paths can fire for one
                // reply.
                if (result) { // refresh
                    ((MainActivity)requireActivity()).GetMsgslikes();
                }
            } catch (JSONException ignored) {}
        }, error -> {});
        // 10-second timeout with zero retries, so one failed attempt ends the request.
        stringRequestSetVisitLikes.setRetryPolicy(new DefaultRetryPolicy(10000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Set the tag on the request.
        stringRequestSetVisitLikes.setTag("MessagesFragment2");
        requestQueue.add(stringRequestSetVisitLikes);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_messages2,container,false);
        // Each created view gets its own queue. Requests are tied to it only through the tag.
        requestQueue= Volley.newRequestQueue(requireContext());
        RecyclerView rcycl = v.findViewById(R.id.recyclerViewMsgFrg2);
        rcycl.setHasFixedSize(true);
        // One span with orientation 1 (vertical) and no reversal gives a plain single-column
        // vertical list.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 1, 1, false);
        rcycl.setLayoutManager(manager);
        // The adapter shares MainActivity's arrays by reference. The host activity must be a
        // MainActivity, or these casts throw.
        RcyclerAdapter adapter = new RcyclerAdapter(
                requireActivity(),
                ((MainActivity)requireActivity()).users_l,
                ((MainActivity)requireActivity()).names_l,
                ((MainActivity)requireActivity()).lkseconds_l,
                ((MainActivity)requireActivity()).profiles_l,
                ((MainActivity)requireActivity()).isreads_l,
                ((MainActivity)requireActivity()).isonlines_l
        );
        rcycl.setAdapter(adapter);
        refreshLayout = v.findViewById(R.id.rfrsh_lytMsgFrg2);
        // A pull only triggers the activity's reload. This class never clears the spinner state.
        refreshLayout.setOnRefreshListener(this::refreshLikesFromFragment);
        return v;
    }

    private void refreshLikesFromFragment() {
        ((MainActivity)requireActivity()).GetMsgslikes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels tagged requests in the queue and also the last request directly, so the response
        // callback does not call requireActivity after the fragment is gone.
        if(requestQueue != null)
            requestQueue.cancelAll("MessagesFragment2");
        if(stringRequestSetVisitLikes != null)
            stringRequestSetVisitLikes.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queuing the request here rather than in onCreateView repeats it every time the user
        // returns to this screen.
        SetVisitLikes();
    }
}
