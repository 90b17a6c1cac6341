package com.bradetro.chat;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.tapsell.plus.ChatRowClickListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Eight parallel JSONArrays indexed by position. getItemCount follows messages, so every other
 * array must be at least as long.
 */
public final class ChatAdapter extends RecyclerView.Adapter {
    public final NewChatActivity activity; // a context parent that has the json arrays and other stuff; the chat activity
    public JSONArray messageIds, messages, imageUrls, audioUrls, messageTypes, times, seenFlags, replyToIds;

    public ChatAdapter(NewChatActivity activity, JSONArray messageIds, JSONArray messages, JSONArray imageUrls, JSONArray audioUrls, JSONArray messageTypes, JSONArray times, JSONArray isSeen, JSONArray replyToIds) {
        this.activity = activity;
        this.messageIds = messageIds;
        this.messages = messages;
        this.imageUrls = imageUrls;
        this.audioUrls = audioUrls;
        this.messageTypes = messageTypes;
        this.times = times;
        this.seenFlags = isSeen;
        this.replyToIds = replyToIds;
    }

    /**
     * Replaces all arrays at once and redraws every row. With an empty list, no scroll happens
     * even when scrollToEnd is true.
     */
    public void updateData(JSONArray messageIds, JSONArray messages, JSONArray imageUrls, JSONArray audioUrls, JSONArray messageTypes, JSONArray times, JSONArray seenFlags, JSONArray replyToIds, boolean scrollToEnd) {
        this.messageIds = messageIds;
        this.messages = messages;
        this.imageUrls = imageUrls;
        this.audioUrls = audioUrls;
        this.messageTypes = messageTypes;
        this.times = times;
        this.seenFlags = seenFlags;
        this.replyToIds = replyToIds;
        // notify the adapter that the json arrays changed
        // so the adapter can update its items accordingly
        this.notifyDataSetChanged();
        // if asked to, scroll the recyclerview to the last message
        if (messageIds.length() > 0 && scrollToEnd) activity.recyclerView.scrollToPosition(messageIds.length() - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recycler_item_nchat, parent, false);
        return new ChatMessageViewHolder(this, view);
    }
    
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        ChatMessageViewHolder viewHolder = (ChatMessageViewHolder) vh;
        //-----------------------------------------------------------------------------------------------------------------------------------
        // set the message text, or clear it if there is none
        try {
            // A single try covers the styling below. A bad entry stops the rest of it for this
            // row, but the click listener and load checks after the catch still run.
            if (Globals.isValidText(messages.getString(position))) {
                viewHolder.rcyclr_tv.setText(messages.getString(position));
            } else {
                viewHolder.rcyclr_tv.setText("");
            }
            //-----------------------------------------------------------------------------------------------------------------------------------
            // load the message's image with glide if it has one
            if (Globals.isValidText(imageUrls.getString(position))) {
                Glide.with(activity).load(Globals.getMediaImageLink(activity) + imageUrls.getString(position)).into(viewHolder.rcyclr_iv);
                viewHolder.rcyclr_iv.setOnClickListener(new ChatRowClickListener(this, position, 0));
            } else {
                // this part makes sure that a recycled view doesn't keep an old image
                viewHolder.rcyclr_iv.setImageDrawable(null);
            }
            //-----------------------------------------------------------------------------------------------------------------------------------
            // show the audio msg layout only if the message has an audio path, otherwise set it to gone so it doesn't take space
            if (Globals.isValidText(audioUrls.getString(position))) {
                viewHolder.audiolyt.setVisibility(View.VISIBLE);
            } else {
                viewHolder.audiolyt.setVisibility(View.GONE);
            }
            //-----------------------------------------------------------------------------------------------------------------------------------
            // if the reply id is not 0, the message is a reply to a previous message so the rpplyt is set to visible
            if (replyToIds.getInt(position) != 0) {//if message is a reply to another mgs
                viewHolder.rpplyt.setVisibility(View.VISIBLE);
                // When the replied id is not among the loaded ids, no preview is shown. The search
                // is linear on every bind of a reply row.
                int ja_mgsid_index = -1;
                //-----------------------------------------------------------------------------------------------------------------------------------
                // look for the index of the message that this mgs is replying to;
                // if no id matches, the index stays -1
                for (int j = 0; j < messageIds.length(); j++) {
                    // check if the reply mgs id matches any id in the array
                    if (replyToIds.getInt(position) == messageIds.getInt(j)) {
                        ja_mgsid_index = j;
                        break;
                    }
                }
                //-----------------------------------------------------------------------------------------------------------------------------------
                // once the loop above finds the index of the replied mgs
                // the code below looks for the mgs type; who sent that mgs
                if (ja_mgsid_index < 0) {
                    viewHolder.rpplyt.setVisibility(View.GONE);
                } else if (messageTypes.getInt(ja_mgsid_index) == 1) {
                    viewHolder.rcyclr_rpname_tv.setText(activity.getString(R.string.newchat_act_me));
                } else {
                    if (Globals.isValidText(activity.otherUserName)) {
                        viewHolder.rcyclr_rpname_tv.setText(activity.otherUserName + ": ");
                    }
                    else viewHolder.rcyclr_rpname_tv.setText(activity.getString(R.string.newchat_act_user));
                }
                // text of the replied message
                if (ja_mgsid_index >= 0) viewHolder.rcyclr_rptv.setText(messages.getString(ja_mgsid_index));
            } else {
                viewHolder.rpplyt.setVisibility(View.GONE);
            }

            // Each bind sets a new listener, replacing the recycled holder's old one, so the
            // captured position matches the current item.
            viewHolder.audio_btn.setOnCheckedChangeListener(new AudioToggleListener(this, viewHolder, position));

            //=============================================================================================================================
            // seekbar progress listener and the samples that give the waveform its shape
            //=============================================================================================================================

            viewHolder.audio_seekbar.setOnProgressChanged((seekBar, progress, fromUser) -> {
                // A drag by the user seeks the shared player.
                if (fromUser && activity.Vplayer != null) activity.Vplayer.seekTo((int) progress);
            });
            // Every voice message gets this same fixed waveform shape. It is not derived from the
            // audio itself.
            viewHolder.audio_seekbar.setSampleFrom(new int[]{0,1,2,3,4,3,2,1,2,4,5,4,5,4,2,3,2,1,2,3,4,3,2,1,0,1,2,3,4,3,6,5,2,3,2,1});
            //-----------------------------------------------------------------------------------------------------------------------------------
            // set the text of the time view on each message
            viewHolder.rcyclr_tv2.setText(times.getString(position));
            //=============================================================================================================================
            // this separates the way outgoing and incoming messages look; alignment, background
            if (messageTypes.getInt(position) == 1) {
                //out going mgs
                RelativeLayout parentLayout = (RelativeLayout) viewHolder.parentView;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                parentLayout.setGravity(Gravity.RIGHT);
                viewHolder.rcyclr_tv.setGravity(Gravity.RIGHT);
                viewHolder.plyt.setBackgroundResource(R.drawable.msg1);
                viewHolder.plyt.setLayoutParams(params);
                // Outgoing rows show the tick view. Incoming rows use INVISIBLE rather than GONE,
                // so the tick's space is kept.
                viewHolder.rcyclr_chckvie.setVisibility(View.VISIBLE);

                // determine the seen status of the mgs and apply it to the views
                if (seenFlags.getInt(position) == 1) {
                    // A seen flag of 1 shows the double tick. Any other value shows the single
                    // tick.
                    viewHolder.rcyclr_chckvie.setBackgroundResource(R.drawable.ic_baseline_done_all_24);
                } else {
                    viewHolder.rcyclr_chckvie.setBackgroundResource(R.drawable.ic_baseline_done_24);
                }
            } else {
                // incoming mgs
                viewHolder.rcyclr_chckvie.setVisibility(View.INVISIBLE);

                RelativeLayout parentLayout = (RelativeLayout) viewHolder.parentView;
                parentLayout.setGravity(Gravity.LEFT);
                viewHolder.rcyclr_tv.setGravity(Gravity.LEFT);
                viewHolder.plyt.setBackgroundResource(R.drawable.msg2);
            }
            //=============================================================================================================================
        } catch (JSONException ignored) {}

        //=============================================================================================================================
        // a click listener on the message bubble
        viewHolder.plyt.setOnClickListener(new ChatRowClickListener(this, position, 1));
        //=============================================================================================================================
        // once the last message has been bound, loading more is allowed
        if (position == messageIds.length()-1) {
            // Binding the last row re-enables loading. The load check below only fires while
            // canLoad is true.
            activity.canLoad = true;
        }

        // with more than 100 messages, when position 10 is bound and the message count has reached a new block of 250
        // since the last load, emit a load more request for the next block
        if (messageIds.length() > 100 && position == 10 &&
                activity.canLoad && messageIds.length() / 250 > activity.nload / 250) {
            // Example: with 300 messages and nload 0, 300/250 = 1 > 0/250 = 0, so the request
            // count is 250·1 + 250 = 500 and nload becomes 300. At 480 messages 480/250 = 1 equals
            // 300/250 = 1, so nothing fires until 500 messages are loaded.
            int initialLoadSize = (250 * (messageIds.length() / 250)) + 250;
            activity.nload = messageIds.length();
            activity.mSocket.emit("load more", Globals.getMyUserId(activity), activity.user2, initialLoadSize);
        }
    }
    
    @Override
    public int getItemCount() {
        // The count follows messages, while the load checks above use messageIds.length().
        return messages.length();
    }
}
