/*
 * Holds the views of one card. The constructor only passes on the root view, and
 * CardStackAdapter.onCreateViewHolder fills each field afterwards.
 */
package com.bradetro.chat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class CardStackViewHolder extends RecyclerView.ViewHolder {
    public TextView nameAgeTextView, cityTextView;
    public ImageButton likeButton, dislikeButton;
    public ImageView imageView;
    
    public CardStackViewHolder(View view) {
        super(view);
    }
}
