/*
 * Runs phone-number sign-in in two paged steps: LoginFragment1 calls SendCode, which asks the
 * server to send a code and starts the SMS retriever, and LoginFragment2 calls Login with the
 * code. Both requests go through one Volley queue tagged "LoginActivity", and their callbacks
 * re-enable the fragments' buttons, which are disabled while a request is in flight. On success
 * the user name and id are saved to "SNetworkPrefs" and CompleteActivity takes over; a stored user
 * name skips this screen entirely, and an "allowed": false answer clears it and restarts login in
 * a new task.
 */
package com.bradetro.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import ir.tapsell.plus.SmsCodeReceiver;
import ir.tapsell.plus.SendCodeRequest;
import ir.tapsell.plus.LoginRequest;
import ir.tapsell.plus.LoginPagerAdapter;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Kept as fields so onDestroy can cancel them on top of cancelling by tag.
     */
    private StringRequest stringRequestSendCode;
    private StringRequest stringRequestLogin;
    private RequestQueue requestQueue;
    /**
     * Brand and model joined with "-" plus a ":1" suffix, e.g. "Acme-X1:1"; it is public and only
     * set here.
     */
    public String device = null;
    public LoginFragment1 fragment1;
    public LoginFragment2 fragment2;
    private ViewPager2 viewPager;
    private SmsRetrieverClient client;
    /**
     * Registered in onCreate for the SMS_RETRIEVED broadcast and unregistered in onDestroy.
     */
    private final BroadcastReceiver smsVerificationReceiver =
        new SmsCodeReceiver(this, 0);

    /**
     * Fields are read in order, so a JSONException stops parsing with the remaining values still
     * at their defaults; a response without "allowed" therefore keeps allowed true and skips the
     * blocked-user branch.
     */
    private void onLoginResponse(String response) {
        String message = getString(R.string.login_act_err);
        boolean status = false;
        String username = null;
        String userid = null;
        boolean isnew = true;
        boolean allowed = true;
        try {
            JSONObject jObj = new JSONObject(response);
            status = jObj.getBoolean("status");
            message = jObj.getString("message");
            username = jObj.getString("username");
            userid = jObj.getString("userid");
            isnew = jObj.getBoolean("isnew");
            allowed = jObj.getBoolean("allowed");
            // Clearing the user name and restarting this activity with CLEAR_TASK discards the
            // whole task, so a blocked account cannot move forward from here.
            if(!allowed){
                Globals.setMyUserName(this,null);
                Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
            }
        } catch (JSONException ignored) {}
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // On success the user id is written directly to the preferences and "IsNew" is stored for
        // CompleteActivity to read; on failure the resend button is shown so a new code can be
        // requested.
        if (status) {
            Globals.setMyUserName(this, username);
            getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit().putString("MyUserId", userid).apply();
            finish();
            getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit().putBoolean("IsNew", isnew).apply();
            startActivity(new Intent(this, CompleteActivity.class));
        } else {
            fragment2.resend_code_btn.setVisibility(View.VISIBLE);
        }
        // Re-enabled on every parsed or unparsed answer, since Login disabled it before sending.
        fragment2.login_btn.setEnabled(true);
    }

    private void onLoginFailure(@NonNull VolleyError error) {
        Toast.makeText(this, getString(R.string.login_act_error_try), Toast.LENGTH_LONG).show();
        fragment2.login_btn.setEnabled(true);
    }
    /**
     * isTimer comes from SendCode and picks the follow-up: a resend countdown, or the USSD path
     * through fragment2.
     */
    private void onSendCodeResponse(boolean isTimer, String response) {
        String message = getString(R.string.login_act_err);
        boolean status = false;
        boolean allowed = true;
        try {
            JSONObject jObj = new JSONObject(response);
            status = jObj.getBoolean("status");
            message = jObj.getString("message");
            allowed = jObj.getBoolean("allowed");
            if(!allowed){
                Globals.setMyUserName(this,null);
                Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
            }
        } catch (JSONException ignored) {}
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (status) {
            // Started again once the server confirms, on top of the start in SendCode, and the
            // pager moves to item 2.
            StartSmsClient();
            SetCurrentViewpagerItem(2);
            if(isTimer)fragment2.startResendTimer();
            else fragment2.RunUssd();
        } else {
            // Re-enabled only on failure; after a success the resend button is left to fragment2's
            // timer or USSD flow.
            fragment2.resend_code_btn.setEnabled(true);
        }
        fragment1.login_btn.setEnabled(true);
    }

    /**
     * Network errors re-enable both buttons, since either fragment may have started the request.
     */
    private void onSendCodeFailure(@NonNull VolleyError error) {
        Toast.makeText(this, getString(R.string.login_act_error_try), Toast.LENGTH_LONG).show();
        fragment1.login_btn.setEnabled(true);
        fragment2.resend_code_btn.setEnabled(true);
    }
    /**
     * Disables the login button first so a second tap cannot queue a duplicate request;
     * onLoginResponse or onLoginFailure enables it again.
     */
    public void Login(String mobile, String code) {
        fragment2.login_btn.setEnabled(false);
        stringRequestLogin = new LoginRequest(this,this::onLoginResponse,
            this::onLoginFailure, code, mobile);
        // A 12 second timeout with 0 retries, so one failed attempt goes straight to
        // onLoginFailure.
        stringRequestLogin.setRetryPolicy(new DefaultRetryPolicy(12000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Same tag string that onDestroy passes to requestQueue.cancelAll.
        stringRequestLogin.setTag("LoginActivity");
        requestQueue.add(stringRequestLogin);
    }

    public void SendCode(String mobile, boolean isTimer) {
        View btn = fragment1.login_btn;
        // The null check allows a call before fragment1 has created its button.
        if (btn != null) btn.setEnabled(false);
        StartSmsClient();
        stringRequestSendCode = new SendCodeRequest(response -> onSendCodeResponse(isTimer, response),
                this::onSendCodeFailure, mobile, isTimer);
        // A 20 second timeout, also with no retries.
        stringRequestSendCode.setRetryPolicy(new DefaultRetryPolicy(20000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestSendCode.setTag("LoginActivity");
        requestQueue.add(stringRequestSendCode);

    }

    public void SetCurrentViewpagerItem(int x) {
        viewPager.setCurrentItem(x);
    }

    public void StartSmsClient() {
        client.startSmsRetriever();
    }

    @Override
    public void onBackPressed() {
        // A fragment pushed on the back stack closes first; otherwise page 1 goes back to page 0
        // and only page 0 leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            switch (viewPager.getCurrentItem()){
                case 1:
                    SetCurrentViewpagerItem(0);break;
                case 0:
                    super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored user name means the user is already signed in, so CompleteActivity opens and
        // nothing below runs, including receiver registration.
        if (Globals.getMyUserName(this) != null) {
            startActivity(new Intent(this, CompleteActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        device = Build.BRAND + "-" + Build.MODEL + ":1";
        requestQueue = Volley.newRequestQueue(this);
        fragment1 = new LoginFragment1();
        fragment2 = new LoginFragment2();
        viewPager = findViewById(R.id.view_pager);
        LoginPagerAdapter viewPagerAdapter = new LoginPagerAdapter(this,fragment1, fragment2);
        viewPager.setAdapter(viewPagerAdapter);
        // Swiping is turned off, so pages change only through SetCurrentViewpagerItem.
        viewPager.setUserInputEnabled(false);
        // Keeps the neighbouring page alive, so fragment1 and fragment2 both have views while the
        // callbacks touch their buttons.
        viewPager.setOffscreenPageLimit(1);
        client = SmsRetriever.getClient(this);
        IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        // From Android 13 a receiver must declare whether it is exported; the broadcast comes from
        // Play services, which is outside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsVerificationReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsVerificationReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // client is set where the receiver is registered, after the saved-user hand-over
        if (client != null) unregisterReceiver(smsVerificationReceiver);
        // Cancelling by tag drops every queued request from this screen, so no callback touches
        // fragment views after the activity is gone.
        if (requestQueue != null) requestQueue.cancelAll("LoginActivity");
        if (stringRequestSendCode != null) stringRequestSendCode.cancel();
        if (stringRequestLogin != null) stringRequestLogin.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of the first permission for request 789 dials the USSD code; a denial or an
        // empty result does nothing.
        if (requestCode == 789 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fragment2.dialUssd();
        }
    }
}
