/*
 * Posts the user id to the basic-info endpoint through Volley; the raw answer string goes to the
 * given listener.
 */
package ir.tapsell.plus;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

/** Loads the user's own profile (the basic-info answer). */
public final class BasicInfoRequest extends StringRequest {
    public final String user;

    public BasicInfoRequest(Response.Listener<String> listener, Response.ErrorListener errorListener, String user) {
        // Method 1 is Volley's POST, so the map from getParams is sent as a form-encoded body.
        super(1, "https://messenger.example/app/getbi.php", listener, errorListener);
        this.user = user;
    }

    @Override
    public final HashMap getParams() {
        HashMap params = new HashMap();
        params.put("user", user);
        return params;
    }
}
