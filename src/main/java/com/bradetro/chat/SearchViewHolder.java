/*
 * Caches the views of one search-layout row; MLikesAdapter sets every field right after inflating,
 * and rootView carries the row's click listener.
 */
package com.bradetro.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SearchViewHolder extends RecyclerView.ViewHolder {
	
	public TextView nameText;
	public TextView distanceText;
	public ImageView avatarImage;
	public ImageView onlineImage;
	public View rootView;
	
	public SearchViewHolder(View bind) {
		super(bind);
	}
}
