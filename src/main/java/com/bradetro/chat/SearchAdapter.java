/*
 * Lists nearby users for SearchFragment from parallel JSONArrays that are indexed by row position.
 * The names array sets the row count. Binding builds a name/age/city label, an online dot, a
 * distance label and an avatar, which is either a color fill or a Glide-loaded photo, and then
 * wires a row click listener. Binding the row at offset 98 of any hundred-row page raises the
 * fragment's nlimit and calls GetNearbys, so the next page is requested before the list runs out.
 */
package com.bradetro.chat;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.tapsell.plus.ListRowClickListener;

import org.json.JSONArray;
import org.json.JSONException;

public final class SearchAdapter extends RecyclerView.Adapter<SearchViewHolder2> {

    /**
     * Entry i of every array describes the same user, so all of the arrays must stay the same
     * length and order as names.
     */
    public JSONArray userIds,names,ages,cities,photoUrls,distances;
    public JSONArray onlineStatuses;
    public final SearchFragment fragment;

    public SearchAdapter(SearchFragment searchFragment,
                         JSONArray userIds,
                         JSONArray names,
                         JSONArray ages,
                         JSONArray cities,
                         JSONArray photoUrls,
                         JSONArray distances,
                         JSONArray onlineStatuses) {

        this.fragment = searchFragment;
        this.userIds = userIds;
        this.names = names;
        this.ages = ages;
        this.cities = cities;
        this.photoUrls = photoUrls;
        this.distances = distances;
        this.onlineStatuses = onlineStatuses;
    }


    @Override
    public int getItemCount() {
        // Only names sets the count; if a sibling array is shorter, its getX call throws
        // JSONException for the extra rows, and binding of those rows stops there.
        return names.length();
    }

    @NonNull
    @Override
    public SearchViewHolder2 onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_search, viewGroup, false);
        SearchViewHolder2 holder = new SearchViewHolder2(itemView);
        holder.nameText = itemView.findViewById(R.id.rcyclr_tv);
        holder.distanceText = itemView.findViewById(R.id.rcyclr_distance);
        holder.avatarImage = itemView.findViewById(R.id.rcyclr_iv);
        holder.onlineImage = itemView.findViewById(R.id.onoff_iv);
        holder.itemRoot = itemView;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder2 holder, int i) {
        SearchFragment fr = fragment;

        // A JSONException ends the block at the first failing field, so any view not yet set keeps
        // the text or image from its earlier binding.
        try {
            String userName = names.getString(i);
            final String space = fr.getString(R.string.glob_nameagecity_spacer);
            // Age and city are added only when their text is valid, each one after the spacer; for
            // example, a name, 23 and a city give name+spacer+"23"+spacer+city.
            if(Globals.isValidText(ages.getString(i))) userName = userName +space+ ages.getInt(i);
            if(Globals.isValidText(cities.getString(i))) userName = userName +space+ cities.getString(i);

            if (Globals.isValidText(userName))
                holder.nameText.setText(userName);
            else
                holder.nameText.setText("");
            if (onlineStatuses.getBoolean(i))
                holder.onlineImage.setImageResource(R.drawable.online_circle);
            else
                holder.onlineImage.setImageResource(R.drawable.offline_circle);

            final String kilome = fr.getString(R.string.search_frg_kilometer);
            final String meter = fr.getString(R.string.search_frg_meter);
            // Example: 15340 uses integer division and shows 15 kilometers; 2500 shows "2.5"
            // kilometers, whose decimal separator follows the default locale; 750 shows the raw
            // string with meters.
            if(Globals.isValidText(distances.getString(i))){
                if(distances.getInt(i) >= 10000){
                    holder.distanceText.setText("( " + distances.getInt(i)/1000 + " " + kilome + " )");
                }else if(distances.getInt(i) >= 1000){
                    holder.distanceText.setText("( " + String.format("%.1f", (float) distances.getInt(i)/1000) + " " + kilome + " )");
                }else{
                    holder.distanceText.setText("( " + distances.getString(i) + " " + meter + " )");
                }
            }else{
                holder.distanceText.setText("");
            }


            // % binds tighter than +, so user 23 looks up "pclr103"; a name with no matching color
            // resource yields 0.
            int colorId = fr.getResources().getIdentifier("pclr10" + userIds.getInt(i) % 20, "color", fr.requireActivity().getPackageName());
            // resolve the color resource to its value; 0 (not found) stays transparent
            ColorDrawable rounded = new ColorDrawable(colorId != 0 ? ContextCompat.getColor(fr.requireActivity(), colorId) : 0);
            // With a photo path, Glide shows the color drawable while it loads the image from the
            // base link plus that path, center-cropped; without one, only the color fill is shown.
            if (Globals.isValidText(photoUrls.getString(i)))
                Glide.with(fr.requireActivity()).load(Globals.getImageLink(fr.requireActivity()) + photoUrls.getString(i)).placeholder(rounded).centerCrop().into(holder.avatarImage);
            else
                holder.avatarImage.setImageDrawable(rounded);
        } catch (JSONException e) { }

        // This is set outside the try, so the row stays clickable even when its data fails to
        // parse; the listener gets the position, 8 and this adapter.
        holder.itemRoot.setOnClickListener(new ListRowClickListener(i,8,this));



        // load the next page of nearby users when nearing the end of the current one
        if(i%100 == 98){
            // The page number follows row i: i=98 gives 1 and i=198 gives 2. Because nlimit only
            // grows, binding the same row again after scrolling back does not fetch that page a
            // second time.
            int endlimit = i/100 + 1;
            if(endlimit > fr.nlimit){
                fr.nlimit = endlimit;
                fr.GetNearbys();
            }
        }

    }



}
