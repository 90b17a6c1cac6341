/*
 * Lets the user swipe a chat row to the right to start a reply. The drag is capped at 240 pixels.
 * A completed swipe redraws the row in place, fills the activity's reply bar and stores the
 * message id in reply_id. The data comes from the activity's own message arrays at the row's
 * adapter position, so those arrays must be in the same order as the adapter.
 */
package com.bradetro.chat;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;

public final class SwipeReplyCallback extends ItemTouchHelper.SimpleCallback {
    public final NewChatActivity activity;

    public SwipeReplyCallback(NewChatActivity activity) {
        // Zero drag directions turn off reordering, and RIGHT is the only swipe direction allowed.
        super(0, ItemTouchHelper.RIGHT);
        this.activity = activity;
    }
    
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }
    
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // cap the horizontal drag at 240.0f
        dX = dX >= 240.0f ? 240.0f : dX;
        // dX is in pixels and positive to the right, so a drag of 300 is drawn at 240.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    // once a message is swiped to the right, show the reply bar with the swiped message's sender and text
    // and remember its id as the message being replied to
    @Override
    public void onSwiped (@NonNull RecyclerView.ViewHolder v, int direction) {
        if (direction == ItemTouchHelper.RIGHT) {
            // Rebinding the swiped row draws it back in its original place instead of leaving it
            // swiped off screen.
            if (v.getBindingAdapter() != null) v.getBindingAdapter().notifyItemChanged(v.getBindingAdapterPosition());

            activity.replyLayout.setVisibility(View.VISIBLE);
            // If the position is no longer valid, getInt throws. The reply bar is still shown,
            // keeping its earlier reply_id and texts.
            try {
                activity.reply_id = activity.ja_messageids.getInt(v.getBindingAdapterPosition());
                if (activity.ja_types.getInt(v.getBindingAdapterPosition()) == 1) {
                    activity.rep_name.setText(activity.getString(R.string.newchat_act_me));
                } else {
                    if (Globals.isValidText(activity.otherUserName)) {
                        activity.rep_name.setText(activity.otherUserName + ": ");
                    } else {
                        activity.rep_name.setText(activity.getString(R.string.newchat_act_user));
                    }
                }
                activity.rep_msg.setText(activity.ja_messages.getString(v.getBindingAdapterPosition()));
            } catch (JSONException ignored) {}
        }
    }
}
