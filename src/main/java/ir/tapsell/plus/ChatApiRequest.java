/*
 * One Volley string request type serves several chat endpoints. Each constructor fixes the
 * endpoint URL, records a kind number and keeps the screen that created the request as target.
 * When Volley builds the body it calls getParams, which switches on kind, casts target back to
 * that screen's type and reads the user name and any screen-specific values from it. All values
 * are read at send time, not when the request is built. Every branch sends the current user name,
 * and some add extra fields.
 */
package ir.tapsell.plus;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.bradetro.chat.BlocksFragment;
import com.bradetro.chat.CompleteActivity;
import com.bradetro.chat.Globals;
import com.bradetro.chat.MLikesActivity;
import com.bradetro.chat.MainActivity;
import com.bradetro.chat.MessagesFragment2;
import com.bradetro.chat.ProfileActivity;
import com.bradetro.chat.SearchFragment;

import java.util.HashMap;

public final class ChatApiRequest extends StringRequest {
    /**
     * Set only by the constructor, together with target and the endpoint. getParams uses it to
     * choose the type that target is cast to, so the two must always be set as a matching pair.
     */
    public final int kind;
    public final Object target;

    public ChatApiRequest(BlocksFragment blocksFragment, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Method 1 is Volley's POST, so the map from getParams becomes the form body. Each
        // constructor pairs exactly one endpoint with one kind value.
        super(1, "https://messenger.example/app/blocks.php", listener, errorListener);
        this.kind = 0;
        this.target = blocksFragment;
    }

    public ChatApiRequest(CompleteActivity completeActivity, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(1, "https://messenger.example/app/getbi.php", listener, errorListener);
        this.kind = 1;
        this.target = completeActivity;
    }

    public ChatApiRequest(MLikesActivity mLikesActivity, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(1, "https://messenger.example/app/mlikes.php", listener, errorListener);
        this.kind = 2;
        this.target = mLikesActivity;
    }

    public ChatApiRequest(MainActivity mainActivity, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(1, "https://messenger.example/app/msgslikes.php", listener, errorListener);
        this.kind = 3;
        this.target = mainActivity;
    }

    public ChatApiRequest(MessagesFragment2 messagesFragment2, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(1, "https://messenger.example/app/oklikes.php", listener, errorListener);
        this.kind = 4;
        this.target = messagesFragment2;
    }

    public ChatApiRequest(ProfileActivity profileActivity, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(1, "https://messenger.example/app/start.php", listener, errorListener);
        this.kind = 5;
        this.target = profileActivity;
    }

    public ChatApiRequest(SearchFragment searchFragment, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(1, "https://messenger.example/app/search.php", listener, errorListener);
        this.kind = 6;
        this.target = searchFragment;
    }

    @Override
    public final HashMap getParams() {
        switch (kind) {
            case 0: {
                HashMap params = new HashMap();
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached when the body is built.
                params.put("user", Globals.getMyUserName(((BlocksFragment) target).requireActivity()));
                return params;
            }
            case 1: {
                HashMap params = new HashMap();
                params.put("user", Globals.getMyUserName((CompleteActivity) target));
                return params;
            }
            case 2: {
                HashMap params = new HashMap();
                MLikesActivity mLikesActivity = (MLikesActivity) target;
                params.put("user", Globals.getMyUserName(mLikesActivity));
                // nlimit is read when the body is built, so a change made after the request was
                // queued still reaches the server.
                params.put("nlimit", String.valueOf(mLikesActivity.nlimit));
                return params;
            }
            case 3: {
                HashMap params = new HashMap();
                params.put("user", Globals.getMyUserName((MainActivity) target));
                return params;
            }
            case 4: {
                HashMap params = new HashMap();
                params.put("user", Globals.getMyUserName(((MessagesFragment2) target).requireActivity()));
                return params;
            }
            case 5: {
                HashMap params = new HashMap();
                ProfileActivity profileActivity = (ProfileActivity) target;
                params.put("user", Globals.getMyUserName(profileActivity));
                // user2 is sent as it is. A null value is stored in the map as null.
                params.put("user2", profileActivity.user2);
                return params;
            }
            // This branch is reached for kind 6 from the SearchFragment constructor. Any other
            // unexpected kind also lands here and fails the cast.
            default: {
                HashMap params = new HashMap();
                SearchFragment searchFragment = (SearchFragment) target;
                Context context = searchFragment.requireActivity();
                // Mode 0 opens the private preferences file. String.valueOf on a missing
                // preference gives the text "null", so an unset longitude is sent as the four
                // letters null rather than left out. The same holds for the city, filter and prof
                // values below.
                String srchDefaultLongtude = String.valueOf(context.getSharedPreferences("SNetworkPrefs", 0)
                        .getString("Longitude", null));
                String srchDefaultLattude = String.valueOf(searchFragment.requireActivity().getSharedPreferences("SNetworkPrefs", 0)
                        .getString("Latitude", null));
                String searchDefaultGender = String.valueOf(Globals.getSearchDefaultGender(searchFragment.requireActivity()));
                String srchDefaultCity = String.valueOf(searchFragment.requireActivity().getSharedPreferences("SNetworkPrefs", 0)
                        .getString("SrchDfltCity", null));
                String srchDefaultFilter = String.valueOf(searchFragment.requireActivity().getSharedPreferences("SNetworkPrefs", 0)
                        .getString("SrchDfltFilter", null));
                String srchDefaultProf = String.valueOf(searchFragment.requireActivity().getSharedPreferences("SNetworkPrefs", 0)
                        .getString("SrchDfltProf", null));
                params.put("user", Globals.getMyUserName(searchFragment.requireActivity()));
                params.put("longitude", srchDefaultLongtude);
                params.put("latitude", srchDefaultLattude);
                params.put("city", srchDefaultCity);
                params.put("gender", searchDefaultGender);
                params.put("filter", srchDefaultFilter);
                params.put("prof", srchDefaultProf);
                // The age bounds pass through an int cast before formatting, so the text sent has
                // no fractional part.
                params.put("minage", String.valueOf((int) Globals.getSearchDefaultAgeMin(searchFragment.requireActivity())));
                params.put("maxage", String.valueOf((int) Globals.getSearchDefaultAgeMax(searchFragment.requireActivity())));
                params.put("nlimit", String.valueOf(searchFragment.nlimit));
                return params;
            }
        }
    }
}
