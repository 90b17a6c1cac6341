/*
 * Holds the name, distance, avatar, online-status and root views of one search row; SearchAdapter
 * assigns these fields right after creating the holder.
 */
package com.bradetro.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SearchViewHolder2 extends RecyclerView.ViewHolder {
    public TextView nameText,distanceText;
    public ImageView avatarImage,onlineImage;
    public View itemRoot;

    public SearchViewHolder2(View itemView) {
        super(itemView);
    }
}
