/*
 * Holds the views of one conversation row: three text lines, an unread count, an image and the row
 * itself.
 */
package com.bradetro.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Finds its views once, in the constructor. If the inflated layout lacks one of these ids, that
 * field is null.
 */
public final class ConversationViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView1, textView2, textView3, unreadTextView;
    public final ImageView imageView;
    public final View rootView;
    
    public ConversationViewHolder (View r) {
        super(r);
        textView1 = r.findViewById(R.id.rcyclr_tv1);
        textView2 = r.findViewById(R.id.rcyclr_tv2);
        textView3 = r.findViewById(R.id.rcyclr_tv3);
        unreadTextView = r.findViewById(R.id.rcyclr_tvunread);
        imageView = r.findViewById(R.id.rcyclr_iv);
        // rootView is the row passed in, not a child found by id, so it is never null.
        rootView = r;
    }
}
