/*
 * Posts the swiped likes and dislikes, with the user's saved search settings, to the suggestions
 * script. Everything is read in getParams, when Volley builds the body. The fragment must
 * therefore still be attached then, or requireActivity throws IllegalStateException.
 */
package ir.tapsell.plus;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bradetro.chat.Globals;
import com.bradetro.chat.NavigateFragment;

import java.util.HashMap;

/**
 * Sends the swiped likes and dislikes and asks for the next suggestions, filtered by the saved
 * gender, age range and distance around the stored location.
 */
public final class SuggestsRequest extends StringRequest {
    public final NavigateFragment fragment;
    public final String user, likes, dislikes;

    public SuggestsRequest(NavigateFragment fragment, Response.Listener<String> listener, Response.ErrorListener errorListener, String user, String likes, String dislikes) {
        // Method 1 is Volley's POST.
        super(1, "https://messenger.example/app/suggests.php", listener, errorListener);
        this.fragment = fragment;
        this.user = user;
        this.likes = likes;
        this.dislikes = dislikes;
    }

    @Override
    public final HashMap getParams() {
        SharedPreferences prefs = fragment.requireActivity().getSharedPreferences("SNetworkPrefs", 0);
        HashMap params = new HashMap();
        params.put("user", user);
        params.put("likes", likes);
        params.put("dislikes", dislikes);
        // The stored ages are cast to int, so the fields carry whole numbers only.
        params.put("minage", String.valueOf((int) Globals.getSearchDefaultAgeMin(fragment.requireActivity())));
        params.put("maxage", String.valueOf((int) Globals.getSearchDefaultAgeMax(fragment.requireActivity())));
        // Without a saved distance, 100 is sent.
        params.put("distance", String.valueOf(prefs.getInt("SrchDfltDistance", 100)));
        // Name and value pairs, walked two at a time. A null value, such as no saved gender or no
        // stored location, leaves its field out instead of sending it. Latitude and longitude are
        // checked separately, so one can go without the other.
        String[] optional = {"gender", Globals.getSearchDefaultGender(fragment.requireActivity()),
                "latitude", prefs.getString("Latitude", null), "longitude", prefs.getString("Longitude", null)};
        for (int i = 0; i < optional.length; i += 2) {
            if (optional[i + 1] != null) {
                params.put(optional[i], optional[i + 1]);
            }
        }
        return params;
    }
}
