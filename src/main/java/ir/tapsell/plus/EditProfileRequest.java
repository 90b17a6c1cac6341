/*
 * Posts one profile section to the edit endpoint, sending only the fields that are not null.
 */
package ir.tapsell.plus;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

/** Saves one section of the user's profile; the fields of the other sections are null and left out. */
public final class EditProfileRequest extends StringRequest {
    /**
     * KEYS and values share an index: values[i] is sent under KEYS[i], so the constructor's
     * argument order has to match this array.
     */
    private static final String[] KEYS = {"user", "name", "gender", "age", "city", "work", "education", "about", "height", "weight"};
    public final String[] values;

    public EditProfileRequest(Response.Listener<String> listener, Response.ErrorListener errorListener, String user, String name, String gender, String age, String city, String work, String education, String about, String height, String weight) {
        super(1, "https://messenger.example/app/editprofile.php", listener, errorListener);
        this.values = new String[]{user, name, gender, age, city, work, education, about, height, weight};
    }

    @Override
    public final HashMap getParams() {
        HashMap params = new HashMap();
        for (int i = 0; i < KEYS.length; i++) {
            // Null values are skipped. For example, a call with only user and about set sends just
            // those two parameters.
            if (values[i] != null) {
                params.put(KEYS[i], values[i]);
            }
        }
        return params;
    }
}
