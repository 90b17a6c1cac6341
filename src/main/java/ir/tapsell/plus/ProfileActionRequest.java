/*
 * Posts one of four profile actions to the server. The kind picks the script from URLS and decides
 * whether value goes out as the report text or as the other user's id. The form fields are built
 * only when Volley asks for the body, after the request is queued.
 */
package ir.tapsell.plus;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bradetro.chat.Globals;
import com.bradetro.chat.ProfileActivity;

import java.util.HashMap;

/**
 * Requests of a user's profile page; each call site passes its kind: 0 reports the shown user with
 * the given text, 1 loads the given user's profile, 2 likes and 3 dislikes the given user.
 */
public final class ProfileActionRequest extends StringRequest {
    /**
     * Indexed by kind, so kind must be 0..3; any other value throws ArrayIndexOutOfBoundsException
     * in the constructor.
     */
    private static final String[] URLS = {"report.php", "getprofile.php", "like.php", "dislike.php"};
    public final ProfileActivity activity;
    public final String value;
    public final int kind;

    public ProfileActionRequest(ProfileActivity activity, Response.Listener<String> listener, Response.ErrorListener errorListener, String value, int kind) {
        // Method 1 is Volley's POST, so getParams supplies the form body.
        super(1, "https://messenger.example/app/" + URLS[kind], listener, errorListener);
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final HashMap getParams() {
        HashMap params = new HashMap();
        params.put("user", Globals.getMyUserName(activity));
        // Only a report needs both the shown user and the text. The shown user is read from the
        // activity when the body is built.
        if (kind == 0) {
            params.put("user2", activity.user2);
            params.put("text", value);
        } else {
            params.put("user2", value);
        }
        return params;
    }
}
