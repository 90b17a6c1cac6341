/*
 * Holds the text, image and button of one row; BlocksAdapter sets all three fields right after
 * inflating the row.
 */
package com.bradetro.chat;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class BlocksViewHolder extends RecyclerView.ViewHolder {
	
	public TextView titleText;
	public ImageView imageView;
    public Button actionButton;
	
	public BlocksViewHolder(View bind) {
		super(bind);
	}
}
