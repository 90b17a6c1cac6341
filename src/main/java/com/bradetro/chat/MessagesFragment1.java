/*
 * Shows the conversation list, one row per user, built from parallel JSON arrays held by
 * MainActivity. onCreateView passes RcyclerAdapter references to those arrays. It asks
 * MainActivity to reload through GetMsgslikes on swipe-to-refresh and on every resume. Each row
 * shows a name, an avatar with a per-user placeholder colour, an online dot, the last message, a
 * rounded "time ago" label and an unread badge. Tapping a row opens NewChatActivity for that user,
 * and user id 0 is treated as the support entry with its own fallbacks.
 */
package com.bradetro.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class MessagesFragment1 extends Fragment {




    /**
     * Reads seven parallel JSONArrays at the same position i. user_ids sets the row count, so each
     * other array needs at least as many entries, or binding that row hits a JSONException.
     */
    public static class RcyclerAdapter extends RecyclerView.Adapter<ConversationViewHolder> {

        private Context context;
        private JSONArray user_ids,names,last_msgs,lstseconds,profile_images,unreads,isonlines;
        private boolean usesocket;

        public RcyclerAdapter(Context context,JSONArray user_ids,JSONArray names,JSONArray last_msgs,JSONArray lstseconds,JSONArray profile_images,JSONArray unreads,JSONArray isonlines,boolean usesocket){
            this.context = context;
            this.user_ids = user_ids;
            this.names = names;
            this.last_msgs = last_msgs;
            this.lstseconds = lstseconds;
            this.profile_images = profile_images;
            this.unreads = unreads;
            this.isonlines = isonlines;
            this.usesocket = usesocket;
        }


        /**
         * Swaps in all the new arrays, then redraws the whole list with notifyDataSetChanged
         * rather than per-item updates.
         */
        public void Update(Context context,JSONArray user_ids,JSONArray names,JSONArray last_msgs,JSONArray lstseconds,JSONArray profile_images,JSONArray unreads,JSONArray isonlines,boolean usesocket){
            this.context = context;
            this.user_ids   = user_ids;
            this.names   = names;
            this.last_msgs = last_msgs;
            this.lstseconds = lstseconds;
            this.profile_images = profile_images;
            this.unreads = unreads;
            this.isonlines = isonlines;
            this.usesocket = usesocket;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ConversationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_messages,viewGroup,false);
            return new ConversationViewHolder(view);
        }



        @Override
        public void onBindViewHolder(@NonNull ConversationViewHolder holder, int i)
        {
            // A JSONException at any step ends binding for this row, and every later view keeps
            // what the recycled holder last showed. The click listener below is still set.
            try {
                    // Id 0 marks the support entry. Its name falls back to the support string, its
                    // avatar falls back to the launcher icon, and it always gets the online dot.
                    if(user_ids.getInt(i) == 0){

                        if(Globals.isValidText(names.getString(i)))
                            holder.textView1.setText(names.getString(i));
                            else
                            holder.textView1.setText(context.getString(R.string.messages1_frg_support));

                        if(Globals.isValidText(profile_images.getString(i))){

                                //Load clr by id , so same id have same clr
                                int colorId = context.getResources().getIdentifier("pclr" + user_ids.getInt(i)%20, "color", context.getPackageName());
                                int bgcolor = ContextCompat.getColor(context, colorId);
                                ColorDrawable colorDrawable = new ColorDrawable(bgcolor);



                                Glide.with(context)
                                        .load(Globals.getImageLink(context) + profile_images.getString(i))
                                        .placeholder(colorDrawable)
                                        .centerCrop()
                                        .into(holder.imageView);

                            }else{
                                Glide.with(context).load(R.mipmap.ic_launcher_round).into(holder.imageView);
                            }


                        // The dot is first set as the right-hand drawable. For English it is moved
                        // to the left, and that second call also clears the right slot.
                        holder.textView1.setCompoundDrawablesWithIntrinsicBounds( null, null, ContextCompat.getDrawable(context,R.drawable.green_online), null);
                        if(Locale.getDefault().getLanguage().equals("en")) {
                            holder.textView1.setCompoundDrawablesWithIntrinsicBounds( ContextCompat.getDrawable(context,R.drawable.green_online),null,null, null);
                        }

                    }else{

                        // Ordinary rows use the name as given, with no fallback text.
                        holder.textView1.setText(names.getString(i));

                        //Load clr by id , so same id have same clr
                        int colorId = context.getResources().getIdentifier("pclr" + user_ids.getInt(i)%20, "color", context.getPackageName());
                        int bgcolor = ContextCompat.getColor(context, colorId);
                        ColorDrawable colorDrawable = new ColorDrawable(bgcolor);


                        Glide.with(context)
                                .load(Globals.getImageLink(context) + profile_images.getString(i))
                                .placeholder(colorDrawable)
                                .centerCrop()
                                .into(holder.imageView);


                        // The dot is cleared when the user is offline because a recycled holder
                        // may still show one from another row.
                        if(isonlines.getBoolean(i)){

                            holder.textView1.setCompoundDrawablesWithIntrinsicBounds( null, null, ContextCompat.getDrawable(context,R.drawable.green_online), null);
                            if(Locale.getDefault().getLanguage().equals("en")) {
                                holder.textView1.setCompoundDrawablesWithIntrinsicBounds( ContextCompat.getDrawable(context,R.drawable.green_online),null,null, null);
                            }

                            } else{
                                holder.textView1.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);
                        }

                    }


                    // An empty string is set rather than leaving the view as it is, so a recycled
                    // row does not keep another chat's message.
                    if(Globals.isValidText(last_msgs.getString(i)))
                    holder.textView2.setText(last_msgs.getString(i));
                    else
                    holder.textView2.setText("");

                // lstseconds holds elapsed seconds, and the label is chosen by counting whole
                // 5-minute units (seconds/300). Anything under 300 s reads as now.
                if(Globals.isValidText(lstseconds.getString(i))){

                    int seconds = lstseconds.getInt(i);

                        String txt="";
                        if(seconds/300 < 1){
                            txt = context.getString(R.string.srvrtime_now);}
                        else{
                            // Below 12 units (3600 s), minutes are rounded down to a multiple of
                            // 5. For example, 1234 s gives 4 units, shown as 20 minutes. The count
                            // shown is always at least 5, so English always pluralises.
                            if(seconds/300 < 12){//less than an hour
                                txt = seconds/300*5+" " + context.getString(R.string.srvrtime_minute_ago);
                            if(Locale.getDefault().getLanguage().equals("en")) {
                                // The English plural is made by finding the unit word inside the
                                // "ago" text and appending s, so the unit string must appear
                                // verbatim in the "ago" string.
                                txt = txt.replace(context.getString(R.string.srvrtime_minute), context.getString(R.string.srvrtime_minute)+"s");
                            }
                            } else {
                                // Below 288 units (86400 s), the label shows whole hours, from 1
                                // to 23. For example, 7300 s gives 2 hours, and English pluralises
                                // only counts above 1.
                                if(seconds/300 < 288){
                                    txt = seconds/3600+" " + context.getString(R.string.srvrtime_hour_ago);
                                if(seconds/3600 > 1 && Locale.getDefault().getLanguage().equals("en")) {
                                    txt = txt.replace(context.getString(R.string.srvrtime_hour), context.getString(R.string.srvrtime_hour)+"s");
                                }
                                } else if(seconds/300 < 8640) {
                                    // Below 8640 units (2,592,000 s, which is 30 days), the label
                                    // shows whole days, from 1 to 29.
                                    txt =  seconds/(3600*24) +" " + context.getString(R.string.srvrtime_day_ago);
                                if(seconds/(3600*24) > 1 && Locale.getDefault().getLanguage().equals("en")) {
                                    txt = txt.replace(context.getString(R.string.srvrtime_day), context.getString(R.string.srvrtime_day)+"s");
                                }
                                } else if(seconds/300 < 103680){
                                    // Below 103680 units (31,104,000 s), the label shows months of
                                    // 30 days, from 1 to 11. Older values get the long-time-ago
                                    // text.
                                    txt =  seconds/(3600*24*30L) +" " + context.getString(R.string.srvrtime_month_ago);
                                if(seconds/(3600*24*30L) > 1 && Locale.getDefault().getLanguage().equals("en")) {
                                    txt = txt.replace(context.getString(R.string.srvrtime_month), context.getString(R.string.srvrtime_month)+"s");
                                }
                                } else{
                                    txt = context.getString(R.string.srvrtime_long_time_ago);}
                            }
                        }
                    holder.textView3.setText(txt);
                }else{
                    holder.textView3.setText("");
                }


                // INVISIBLE rather than GONE keeps the badge's layout space. The count text is set
                // in both cases.
                if (unreads.getInt(i) == 0){
                    holder.unreadTextView.setVisibility(View.INVISIBLE);
                }else{
                    holder.unreadTextView.setVisibility(View.VISIBLE);
                }
                holder.unreadTextView.setText(unreads.getString(i));

                    }catch (JSONException ignored) {}


            // The listener captures position i as it was at bind time. FLAG_ACTIVITY_NEW_TASK is
            // required because the fragment passes the application context, and starting an
            // activity from a non-activity context needs that flag.
            holder.rootView.setOnClickListener(view -> {
                try{
                    Intent intent = new Intent(context, NewChatActivity.class);
                    intent.putExtra("user2", user_ids.getString(i));//set infos
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);}catch (JSONException ignored){}

            });


        }


        @Override
        public int getItemCount() {
            // The row count comes from user_ids alone.
            return user_ids.length();
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_messages1, container, false);


        RecyclerView recyclerView = root.findViewById(R.id.recyclerViewMsgFrg1);
        recyclerView.setHasFixedSize(true);
        // One span, orientation 1 (vertical), not reversed: a single-column vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1,1,false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The host activity must be MainActivity, or each cast throws ClassCastException. The
        // adapter keeps these array references and reads them again on every bind.
        recyclerView.setAdapter(new RcyclerAdapter(requireActivity().getApplicationContext(), ((MainActivity)requireActivity()).users_m ,((MainActivity)requireActivity()).names_m ,((MainActivity)requireActivity()).lastmsgs_m ,((MainActivity)requireActivity()).lstseconds_m ,((MainActivity)requireActivity()).profiles_m ,((MainActivity)requireActivity()).unreads_m ,((MainActivity)requireActivity()).isonlines_m ,((MainActivity)requireActivity()).usesocket ));


        SwipeRefreshLayout mSwipeRefreshLayout = root.findViewById(R.id.rfrsh_lytMsgFrg1);
        // The refresh spinner is turned off as soon as the GetMsgslikes call returns.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            ((MainActivity) requireActivity()).GetMsgslikes();
            mSwipeRefreshLayout.setRefreshing(false);
        });



        return root;
    }



    /**
     * Reloads each time the fragment resumes, including the first resume after onCreateView.
     */
    @Override
    public void onResume(){
        super.onResume();

        ((MainActivity) requireActivity()).GetMsgslikes();
    }

}
