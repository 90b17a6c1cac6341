/*
 * Binds user cards for the navigate fragment from seven parallel JSON arrays, with one entry per
 * user at the same index. onCreateViewHolder inflates a card and stores its views on a
 * CardStackViewHolder. onBindViewHolder fills in the name and age with an online marker, a city or
 * distance line, and a photo loaded with Glide over a colour placeholder, then attaches listeners
 * built with this adapter. Each section has its own try block, so a missing or mistyped entry
 * skips only that section and the rest of the card still binds.
 */
package com.bradetro.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.tapsell.plus.ListRowClickListener;
import ir.tapsell.plus.CardButtonListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public final class CardStackAdapter extends RecyclerView.Adapter {
    // a list of contents from the fragment; names, ages, cities and so on
    public final JSONArray userIds, names, ages, cities, photoUrls, distances, onlineStatuses;
    public final NavigateFragment fragment;

    /**
     * The arrays are kept as given rather than copied. userIds alone decides the item count, so
     * the other arrays need at least as many entries for every section of a card to bind.
     */
    public CardStackAdapter(NavigateFragment fragment,
                            JSONArray userIds, JSONArray names, JSONArray ages, JSONArray cities, JSONArray photoUrls, JSONArray distances, JSONArray onlineStatuses) {
        this.fragment = fragment;
        this.userIds = userIds;
        this.names = names;
        this.ages = ages;
        this.cities = cities;
        this.photoUrls = photoUrls;
        this.distances = distances;
        this.onlineStatuses = onlineStatuses;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.cardstack_item, parent, false);

        // Views are looked up once per inflated card and reused on every later bind of that
        // holder.
        CardStackViewHolder stackViewHolder = new CardStackViewHolder(view);
        stackViewHolder.likeButton = view.findViewById(R.id.likeBtn);
        stackViewHolder.dislikeButton = view.findViewById(R.id.dislikeBtn);
        stackViewHolder.imageView = view.findViewById(R.id.cardstack_iv);
        stackViewHolder.nameAgeTextView = view.findViewById(R.id.name_age_tv);
        stackViewHolder.cityTextView = view.findViewById(R.id.city_tv);

        return stackViewHolder;
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, @SuppressLint("RecyclerView") int position ) {
        CardStackViewHolder holder = (CardStackViewHolder) h;

        /*====================================================================================================*/
        // apply the name, age and online status to the card's UI

        try {
            holder.nameAgeTextView.setText(names.getString(position) + fragment.getString(R.string.glob_nameagecity_spacer) +
                    ages.getString(position));
            if (onlineStatuses.getBoolean(position)) {
                holder.nameAgeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(fragment.requireActivity(),
                        R.drawable.green_online), null);
                // The green marker first goes at the right end. For English only, this second call
                // moves it to the left end and clears the right.
                if (Locale.getDefault().getLanguage().equals("en")) {
                    holder.nameAgeTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(fragment.requireActivity(),
                            R.drawable.green_online), null, null, null);
                }
            } else {
                // Clearing all four drawables stops a recycled card from keeping the previous
                // user's online marker.
                holder.nameAgeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } catch (JSONException ignored) {}
        /*====================================================================================================*/
        // apply the location (city, distance) to the card's UI

        try {
            holder.cityTextView.setText(cities.getString(position));
            // When a distance is present, its text overwrites the city set just above. A distance
            // that is not numeric makes getInt throw, and the city stays.
            if (Globals.isValidText(distances.getString(position))) {
                String distanceText;
                // Three formats: 12345 gives 12345 / 1000 = 12 kilometres by integer division;
                // 2500 gives 2.5 kilometres, using the default locale's decimal format; 750 stays
                // as 750 metres.
                if (distances.getInt(position) >= 10000) distanceText = "( " + (distances.getInt(position) / 1000) + " " + fragment.getString(R.string.navigate_frg_kilometer) + " )";
                else if (distances.getInt(position) >= 1000) distanceText = "( " + String.format("%.1f", (float) distances.getInt(position) / 1000.0f) + fragment.getString(R.string.navigate_frg_kilometer) + " )";
                else distanceText = "( " + distances.getString(position) + " " + fragment.getString(R.string.navigate_frg_meter) + " )";
                holder.cityTextView.setText(distanceText);
            }
        } catch (JSONException ignored) {}
        /*====================================================================================================*/
        // using glide, load the userphoto url into the card's image view

        try {
            // The placeholder colour is picked by user id. For example, id 47 gives 47 % 20 = 7
            // and looks up the colour resource pclr7. A negative id gives a name such as pclr-3,
            // which cannot be a resource name, so the lookup returns 0.
            int pclr = fragment.getResources().getIdentifier("pclr" + (userIds.getInt(position) % 20), "color", fragment.requireActivity().getPackageName());
            // When no resource matches, the drawable gets colour 0, which is fully transparent.
            ColorDrawable drawable = new ColorDrawable(pclr != 0 ? ContextCompat.getColor(fragment.requireActivity(), pclr) : pclr);
            // The image URL is the base from Globals plus this user's photo path. Glide shows the
            // colour placeholder until the image arrives.
            Glide.with(fragment.requireActivity()).load(Globals.getImageLink(fragment.requireActivity()) + photoUrls.getString(position)).placeholder(drawable).into(holder.imageView);
        } catch (JSONException ignored) {}
        /*====================================================================================================*/
        // a click listener on the name text; position tells which user was clicked

        holder.nameAgeTextView.setOnClickListener(new ListRowClickListener(position, 5, this));
        /*====================================================================================================*/
        // a click listener for the like button

        holder.likeButton.setOnClickListener(new CardButtonListener(this, 0));
        /*====================================================================================================*/
        // a click listener for the dislike button

        holder.dislikeButton.setOnClickListener(new CardButtonListener(this, 1));
    }
    
    @Override
    public int getItemCount() {
        // Only userIds sets the number of cards.
        return userIds.length();
    }
}
