/*
 * Fills a list of users from parallel JSON arrays, one index per row, showing a name line, a
 * distance, an online marker and an avatar, and asks the owning MLikesActivity for more data as
 * rows near the end of each hundred. Rows reuse the search layout and SearchViewHolder. The row
 * count is names.length(), so every other array needs an entry at each of those indexes. Binding
 * reads and raises activity.nlimit before calling activity.GetMLikes, so the adapter and the
 * activity share that counter.
 */
package com.bradetro.chat;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.tapsell.plus.ListRowClickListener;

import org.json.JSONArray;
import org.json.JSONException;

public final class MLikesAdapter extends RecyclerView.Adapter {

	public final MLikesActivity activity;
    public JSONArray ids;
	public JSONArray names;
	public JSONArray ages;
	public JSONArray cities;
	public JSONArray imageUrls;
	public JSONArray distances;
	public JSONArray onlineFlags;

	public MLikesAdapter(MLikesActivity activity, JSONArray ids, JSONArray names, JSONArray ages, JSONArray cities, JSONArray imageUrls, JSONArray distances, JSONArray onlineFlags) {
		this.activity = activity;
		this.ids = ids;
		this.names = names;
		this.ages = ages;
		this.cities = cities;
		this.imageUrls = imageUrls;
		this.distances = distances;
		this.onlineFlags = onlineFlags;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		SearchViewHolder viewHolder;
		LayoutInflater inflater;
		View v;

		// Inflates with the activity as the context rather than the parent's.
		inflater = LayoutInflater.from(activity);
		v = inflater.inflate(R.layout.recycler_item_search, parent, false);
		viewHolder = new SearchViewHolder(v);

        viewHolder.nameText = v.findViewById(R.id.rcyclr_tv);
        viewHolder.distanceText = v.findViewById(R.id.rcyclr_distance);
        viewHolder.avatarImage = v.findViewById(R.id.rcyclr_iv);
        viewHolder.onlineImage = v.findViewById(R.id.onoff_iv);
		viewHolder.rootView = v;

		return viewHolder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		SearchViewHolder h;

		h = (SearchViewHolder) vh;

		try {
			String name = names.getString(position);
			// Age is read with getInt, so a non-numeric age throws and skips everything after it
			// in this try, the avatar included; name "X", age "25", city "Y" gives X, spacer, 25,
			// spacer, Y.
			if (Globals.isValidText(ages.getString(position))) {
				name = name + activity.getString(R.string.glob_nameagecity_spacer) + ages.getInt(position);
			}
			if (Globals.isValidText(cities.getString(position))) {
				name = name + activity.getString(R.string.glob_nameagecity_spacer) + cities.getString(position);
			}
			if (Globals.isValidText(name)) {
				h.nameText.setText(name);
			} else {
				h.nameText.setText("");
			}
			// getBoolean also accepts the strings "true" and "false"; anything else throws.
			if (onlineFlags.getBoolean(position)) {
				h.onlineImage.setImageResource(R.drawable.online_circle);
			} else {
				h.onlineImage.setImageResource(R.drawable.offline_circle);
			}
			// Distances are in meters: 12345 gives 12 by integer division, shown as "( 12 km-text
			// )"; 1500 gives "( 1.5 km-text )"; 850 gives "( 850 m-text )". The one-decimal format
			// follows the default locale, so the separator may be a comma.
			if (Globals.isValidText(distances.getString(position))) {
				if (distances.getInt(position) >= 10000) {
					String s = "( " + (distances.getInt(position) / 1000) + " " + activity.getString(R.string.search_frg_kilometer) + " )";
					h.distanceText.setText(s);
				} else if (distances.getInt(position) >= 1000) {
					String s = "( " + (String.format("%.1f", (distances.getInt(position) / 1000f))) + " " + activity.getString(R.string.search_frg_kilometer) + " )";
					h.distanceText.setText(s);
				} else {
					String s = "( " + (distances.getString(position)) + " " + activity.getString(R.string.search_frg_meter) + " )";
					h.distanceText.setText(s);
				}
			} else {
				h.distanceText.setText("");
			}

			// Id 47 gives r = 7 and the name "pclr107"; id 53 gives 13 and "pclr1013", so the
			// twenty names are "pclr10" followed by 0 to 19.
			int r = ids.getInt(position) % 20;
			int resId = activity.getResources().getIdentifier("pclr10" + r, "color", activity.getPackageName());
			// resolve the color resource; unknown ids fall back to transparent
			ColorDrawable colorDrawable = new ColorDrawable(resId != 0 ? ContextCompat.getColor(activity, resId) : 0);

			// An empty image path shows only the colored background, with no Glide request.
			if (Globals.isValidText(imageUrls.getString(position))) {
				Glide.with(activity)
						.load(Globals.getImageLink(activity) + imageUrls.getString(position))
						.placeholder(colorDrawable)
						.centerCrop()
						.into(h.avatarImage);
			} else {
				h.avatarImage.setImageDrawable(colorDrawable);
			}
		} catch (JSONException e) {
		}
		// Attached outside the try, so the row stays clickable even when a JSON read failed.
		h.rootView.setOnClickListener(new ListRowClickListener(position, 2, this));
		// load the next page when nearing the end of the current one
		if (position % 100 == 98) {
			// Row 98 gives 1 and row 198 gives 2; raising nlimit before the call keeps a rebind of
			// the same row, or scrolling back to it, from calling GetMLikes again.
			int i = (position / 100) + 1;
			if (i > activity.nlimit) {
				activity.nlimit = i;
				activity.GetMLikes();
			}
		}

	}

	@Override
	public final int getItemCount() {
		return names.length();
	}
}
