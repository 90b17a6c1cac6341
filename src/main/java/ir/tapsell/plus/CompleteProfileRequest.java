/*
 * Posts the profile wizard's five values to the complete endpoint through Volley.
 */
package ir.tapsell.plus;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

/** Sends the profile wizard's name, gender, age and city. */
public final class CompleteProfileRequest extends StringRequest {
    public final String user, name, gender, age, city;

    public CompleteProfileRequest(Response.Listener<String> listener, Response.ErrorListener errorListener, String user, String name, String gender, String age, String city) {
        // Method 1 is Volley's POST, so getParams becomes the form body.
        super(1, "https://messenger.example/app/complete.php", listener, errorListener);
        this.user = user;
        this.name = name;
        this.gender = gender;
        this.age = age;
        this.city = city;
    }

    /**
     * Unlike EditProfileRequest, every field is put into the map, so all five values are sent.
     */
    @Override
    public final HashMap getParams() {
        HashMap params = new HashMap();
        params.put("user", user);
        params.put("name", name);
        params.put("gender", gender);
        params.put("age", age);
        params.put("city", city);
        return params;
    }
}
