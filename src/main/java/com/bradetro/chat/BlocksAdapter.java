/*
 * Shows a list of users as rows of one text line, an image and a button, reading entry i of
 * several parallel JSON arrays for row i. The row count comes from names, so ages, cities and
 * imageUrls need an entry at each index names has. onCreateViewHolder inflates a row and caches
 * its three views in a BlocksViewHolder, and onBindViewHolder fills them and gives the button a
 * ListRowClickListener built from the position, the constant 0 and this adapter.
 */
package com.bradetro.chat;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.tapsell.plus.ListRowClickListener;

import org.json.JSONArray;
import org.json.JSONException;

public final class BlocksAdapter extends RecyclerView.Adapter {
	
	public final JSONArray ids;
	public final JSONArray names;
	public final JSONArray ages;
	public final JSONArray cities;
	public final JSONArray imageUrls;
    public final BlocksFragment fragment;


	public BlocksAdapter(BlocksFragment fragment, JSONArray ids, JSONArray names, JSONArray ages, JSONArray cities, JSONArray imageUrls) {
		this.fragment = fragment;
		this.ids = ids;
		this.names = names;
		this.ages = ages;
		this.cities = cities;
		this.imageUrls = imageUrls;
	}
	
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BlocksViewHolder viewHolder;
		LayoutInflater inflater;
		View v;
		
		inflater = LayoutInflater.from(parent.getContext());
		v = inflater.inflate(R.layout.recycler_item_blocks, parent, false);
		viewHolder = new BlocksViewHolder(v);
		
		viewHolder.titleText = v.findViewById(R.id.rcyclr_tv);
		viewHolder.imageView = v.findViewById(R.id.rcyclr_iv);
        viewHolder.actionButton = v.findViewById(R.id.rcyclr_btn);
		
		return viewHolder;
	}
	
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		BlocksViewHolder h;
		
		h = (BlocksViewHolder) vh;
		
		try {
			// Name, age and city are joined by " | ", e.g. "X | 25 | Y"; a missing index throws
			// JSONException, which also skips the image load below.
			h.titleText.setText(names.getString(position) + " | " + ages.getString(position) + " | " + cities.getString(position));
			ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#1A000000"));
			// The address is the Globals.getImageLink prefix plus the stored path, and a
			// translucent black placeholder shows until Glide finishes.
			Glide.with(fragment.requireActivity())
					.load(Globals.getImageLink(fragment.requireActivity()) + imageUrls.getString(position))
					.placeholder(colorDrawable)
					.centerCrop()
					.into(h.imageView);
		} catch (JSONException e) {
		}

        // Outside the try, so the button gets its listener even when the JSON reads fail.
        h.actionButton.setOnClickListener(new ListRowClickListener(position, 0, this));
	}
	
	@Override
	public final int getItemCount() {
		return names.length();
	}
}
