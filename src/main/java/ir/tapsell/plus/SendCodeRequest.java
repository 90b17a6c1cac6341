/*
 * Posts the mobile number to the code-sending script. Its two form fields are built only when
 * Volley asks for the body.
 */
package ir.tapsell.plus;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

/** Asks the server to text a sign-in code to the mobile number; resend is true for the resend button. */
public final class SendCodeRequest extends StringRequest {
    public final String mobile;
    public final boolean resend;

    public SendCodeRequest(Response.Listener<String> listener, Response.ErrorListener errorListener, String mobile, boolean resend) {
        // Method 1 is Volley's POST.
        super(1, "https://messenger.example/app/sendcode.php", listener, errorListener);
        this.mobile = mobile;
        this.resend = resend;
    }

    @Override
    public final HashMap getParams() {
        HashMap params = new HashMap();
        params.put("mobile", mobile);
        // The flag goes out as the text "true" or "false".
        params.put("resend", String.valueOf(resend));
        return params;
    }
}
