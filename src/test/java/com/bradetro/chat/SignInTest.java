package com.bradetro.chat;

import static com.bradetro.chat.Flow.prefs;
import static com.bradetro.chat.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.IntentSenderRequest;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

@RunWith(StandInServerRunner.class)
public class SignInTest {
    /**
     * Eleven digits with a leading 0; the hint test expects "+989121234567" to end up as this
     * exact text.
     */
    private static final String MOBILE = "09121234567";
    private LoginActivity activity;

    @Before
    public void setUp() {
        // The server lives outside the sandbox and keeps its data across tests in the JVM, so
        // codes and users from an earlier test are cleared here.
        StandInServer.reset();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tests touch fragment2's views directly, so setup waits until the code page has its
        // button.
        until(() -> activity.fragment2.login_btn != null);
    }

    private void sendCode() {
        activity.fragment1.mobile_edittext.setText(MOBILE);
        activity.fragment1.login_btn.performClick();
        // The wait is keyed to the server's English message text, so changing that message breaks
        // every test that calls this helper.
        until(() -> "The code was sent.".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void typeCode(String code) {
        // The code must have at least five characters, one per box: "11111" puts "1" in each box,
        // a shorter string makes substring throw, and a null code throws before any box is filled.
        for (int i = 0; i < 5; i++) {
            EditText box = activity.fragment2.getView().findViewById(new int[]{R.id.otp_edit_box1, R.id.otp_edit_box2,
                    R.id.otp_edit_box3, R.id.otp_edit_box4, R.id.otp_edit_box5}[i]);
            box.setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void mobileNumberPageSendsTheCode() {
        LoginFragment1 page = activity.fragment1;
        page.mobile_edittext.setText("0912123456");
        assertFalse(page.login_btn.isEnabled());
        // Eleven characters enable the button even though the number starts with 1; only the click
        // rejects it, with the wrong-mobile toast.
        page.mobile_edittext.setText("19121234567");
        assertTrue(page.login_btn.isEnabled());
        page.login_btn.performClick();
        assertEquals(activity.getString(R.string.login2_frg_wrong_mobile), ShadowToast.getTextOfLatestToast());

        sendCode();
        assertNotNull(StandInServer.codeFor(MOBILE));
        // Page 1 of the pager is the code page, so a successful send moves the user forward.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(page.login_btn.isEnabled());

        // A failed send shows the error toast and gives the button back.
        page.login_btn.performClick();
        assertFalse(page.login_btn.isEnabled());
        // The request is read by field name, so renaming stringRequestSendCode in the activity
        // breaks this test. deliverError fakes a network failure without involving the server.
        Request<?> request = ReflectionHelpers.getField(activity, "stringRequestSendCode");
        request.deliverError(new VolleyError());
        assertEquals(activity.getString(R.string.login_act_error_try), ShadowToast.getTextOfLatestToast());
        assertTrue(page.login_btn.isEnabled());

        // The privacy sheet opens and its button closes it.
        page.getView().findViewById(R.id.privacy_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void phoneNumberHintFillsTheField() throws Exception {
        // Play services answers the hint request with an intent; its result carries the number.
        PendingIntent hint = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // The launcher is registered on the activity's result registry, so the result is
        // dispatched there with the request code Robolectric recorded for the launch.
        activity.fragment1.phoneNumberHintIntentResultLauncher.launch(new IntentSenderRequest.Builder(hint).build());
        Intent result = new Intent().putExtra("phone_number_hint_result", "+989121234567");
        // The hint result is read only when a success status is serialized under "status" next to
        // the number.
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, result, "status");
        activity.getActivityResultRegistry().dispatchResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result);
        // The +98 prefix is replaced by a leading 0: "+989121234567" becomes "09121234567".
        assertEquals(MOBILE, activity.fragment1.mobile_edittext.getText().toString());
    }

    @Test
    public void codePageSignsInAndOpensProfileCompletion() {
        LoginFragment2 page = activity.fragment2;
        EditText box1 = page.getView().findViewById(R.id.otp_edit_box1);
        EditText box2 = page.getView().findViewById(R.id.otp_edit_box2);
        // Typing a digit moves focus to the next box, and clearing a box moves it back to the
        // previous one.
        box1.requestFocus();
        box1.setText("1");
        assertTrue(box2.isFocused());
        box2.setText("2");
        box2.setText("");
        assertTrue(box1.isFocused());

        sendCode();
        // The first send dials the USSD code, which needs the phone permission first.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The test grants the permission, then calls the callback itself with request code 789 so
        // the activity goes on to dial.
        activity.onRequestPermissionsResult(789, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());
        page.getView().findViewById(R.id.ussd_btn).performClick();
        // The # of the USSD code is percent-encoded as %23 in the tel: URI, while the clipboard
        // below holds it raw.
        assertEquals("tel:*6655*6655125*8%23", shadowOf(activity).getNextStartedActivity().getData().toString());
        page.getView().findViewById(R.id.ussd_help_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ussdcode_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("*6655*6655125*8#", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String code = StandInServer.codeFor(MOBILE);
        // This picks a five-digit code that always differs from the real one: "22222" when the
        // server issued "11111", otherwise "11111".
        typeCode(code.equals("11111") ? "22222" : "11111");
        page.login_btn.performClick();
        until(() -> "The code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page.resend_code_btn.getVisibility());

        // Resend waits out its 55 s timer.
        page.resend_code_btn.performClick();
        // Both conditions must hold: the disabled button shows the timer has started, and the
        // changed code shows the server issued a new one.
        until(() -> !page.resend_code_btn.isEnabled() && !code.equals(StandInServer.codeFor(MOBILE)));
        // 56 s of main-looper time passes the 55 s timer by one second.
        ShadowLooper.idleMainLooper(56, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(page.resend_code_btn.isEnabled());
        assertEquals(activity.getString(R.string.login3_frg_resend_btn), page.resend_code_btn.getText().toString());

        typeCode(StandInServer.codeFor(MOBILE));
        // Each box holds one digit: the fifth one turns the button on.
        assertTrue(page.login_btn.isEnabled());
        page.login_btn.performClick();
        // A saved user name marks the end of sign-in; the new-user flag then sends the user to
        // CompleteActivity.
        until(() -> Globals.getMyUserName(activity) != null);
        assertNotNull(prefs().getString("MyUserId", null));
        assertTrue(prefs().getBoolean("IsNew", false));
        assertEquals(CompleteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsRetrieverFillsTheCodeAndSignsIn() {
        sendCode();
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code is " + StandInServer.codeFor(MOBILE) + "\nFA+9qCX9VSu");
        activity.sendBroadcast(sms);
        until(() -> Globals.getMyUserName(activity) != null);
        // A null code after sign-in shows the server has used up the code it issued.
        assertNull(StandInServer.codeFor(MOBILE));
    }
}
