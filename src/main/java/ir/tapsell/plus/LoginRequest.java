/*
 * Posts the mobile number, the texted code and the activity's device value to the login endpoint
 * through Volley.
 */
package ir.tapsell.plus;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bradetro.chat.LoginActivity;

import java.util.HashMap;

/** Signs in with the mobile number and the code that was texted to it. */
public final class LoginRequest extends StringRequest {
    public final LoginActivity activity;
    public final String code;
    public final String mobile;

    public LoginRequest(LoginActivity activity, Response.Listener<String> listener, Response.ErrorListener errorListener, String code, String mobile) {
        // Method 1 is Volley's POST, so getParams becomes the form body.
        super(1, "https://messenger.example/app/login.php", listener, errorListener);
        this.activity = activity;
        this.code = code;
        this.mobile = mobile;
    }

    @Override
    public final HashMap getParams() {
        HashMap params = new HashMap();
        params.put("mobile", mobile);
        params.put("code", code);
        // device is read from the activity when Volley builds the body, not when the request is
        // constructed.
        params.put("device", activity.device);
        return params;
    }
}
