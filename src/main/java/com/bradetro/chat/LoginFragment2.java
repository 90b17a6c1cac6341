/*
 * Takes the five-digit verification code, typed into five boxes or filled in through
 * AutoFillCodeEdittext, and passes it with the mobile number from LoginActivity.fragment1 to
 * LoginActivity.Login. startResendTimer disables the resend button and runs a 55-second countdown
 * on its label, and onFinish restores the label and enables the button. A USSD route lets the user
 * copy the USSD string from a help sheet or dial it directly once CALL_PHONE is granted. Views are
 * assigned in onCreateView, so the public methods that touch them work only after that has run.
 */
package com.bradetro.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.tapsell.plus.CodeBoxFocusWatcher;

public class LoginFragment2 extends Fragment {

    /**
     * The code must be exactly five digits; otherwise it shows a toast and returns false.
     */
    private boolean IsValidCode(String code) {
        if (code.length() != 5 || !TextUtils.isDigitsOnly(code)) {
            Toast.makeText(getActivity(), getString(R.string.login3_frg_wrong_code), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    /**
     * Same 11-digit "09" rule as LoginFragment1, but with this screen's own error string.
     */
    private boolean IsValidMobile(String mobile) {
        if (mobile.length() != 11 || !TextUtils.isDigitsOnly(mobile) || !mobile.startsWith("09")) {
            Toast.makeText(getActivity(), getString(R.string.login3_frg_wrong_mobile), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    public EditText otp_textbox_five;
    private EditText otp_textbox_four;
    private EditText otp_textbox_three;
    private EditText otp_textbox_two;
    private EditText otp_textbox_one;
    public Button resend_code_btn;
    public Button login_btn;

    /**
     * Runs 55000 ms and ticks every 1000 ms. Each tick shows whole seconds left, so 54321 ms
     * remaining shows "54". It writes to resend_code_btn, so it must only start after
     * onCreateView.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(55000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            final long second = millisUntilFinished / 1000;
            resend_code_btn.setText(String.valueOf(second));
        }

        @Override
        public void onFinish() {
            resend_code_btn.setText(getString(R.string.login3_frg_resend_btn));
            resend_code_btn.setEnabled(true);
        }
    };

    /**
     * Does nothing until all five boxes exist. It puts one character of code into each box, so
     * code needs at least five characters. Only valid input logs in straight away. For example,
     * "123456" fills the boxes with 1 to 5, but IsValidCode rejects its length of 6 and shows a
     * toast.
     */
    public void AutoFillCodeEdittext(String code) {
        if (otp_textbox_one != null && otp_textbox_two != null && otp_textbox_three != null && otp_textbox_four != null && otp_textbox_five != null) {
            otp_textbox_one.setText(code.substring(0, 1));
            otp_textbox_two.setText(code.substring(1, 2));
            otp_textbox_three.setText(code.substring(2, 3));
            otp_textbox_four.setText(code.substring(3, 4));
            otp_textbox_five.setText(code.substring(4, 5));

            // Reads the number from LoginFragment1's field, which must still hold the number the
            // code was sent to.
            LoginFragment1 fragment1 = ((LoginActivity) requireActivity()).fragment1;
            String mobile = fragment1.GetMobileText();
            if (IsValidMobile(mobile) && IsValidCode(code)) {
                ((LoginActivity) requireActivity()).Login(mobile, code);
            }
        }
    }

    /**
     * CALL_PHONE is needed because dialUssd places the call directly with ACTION_CALL instead of
     * opening the dialer.
     */
    private boolean isAllowedPermission() {
        return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only asks for the permission. RunUssd does not dial afterwards, so the user taps the USSD
     * button again once it is granted.
     */
    private void requestPermission() {
        int PERMISSION_REQUEST_CODE = 789;
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE);
    }

    public void startResendTimer() {
        // Disabled before the countdown starts; only onFinish enables it again.
        resend_code_btn.setEnabled(false);
        countDownTimer.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_login2, container, false);

        otp_textbox_one = rootView.findViewById(R.id.otp_edit_box1);
        otp_textbox_two = rootView.findViewById(R.id.otp_edit_box2);
        otp_textbox_three = rootView.findViewById(R.id.otp_edit_box3);
        otp_textbox_four = rootView.findViewById(R.id.otp_edit_box4);
        otp_textbox_five = rootView.findViewById(R.id.otp_edit_box5);

        // Every CodeBoxFocusWatcher gets the same array, ordered box 1 to box 5.
        EditText[] editTexts = new EditText[]{otp_textbox_one, otp_textbox_two, otp_textbox_three, otp_textbox_four, otp_textbox_five};
        // Each watcher receives its own box plus the shared array.
        otp_textbox_one.addTextChangedListener(new CodeBoxFocusWatcher(otp_textbox_one, editTexts));
        otp_textbox_two.addTextChangedListener(new CodeBoxFocusWatcher(otp_textbox_two, editTexts));
        otp_textbox_three.addTextChangedListener(new CodeBoxFocusWatcher(otp_textbox_three, editTexts));
        otp_textbox_four.addTextChangedListener(new CodeBoxFocusWatcher(otp_textbox_four, editTexts));
        otp_textbox_five.addTextChangedListener(new CodeBoxFocusWatcher(otp_textbox_five, editTexts));

        login_btn = rootView.findViewById(R.id.login_btn);
        resend_code_btn = rootView.findViewById(R.id.resend_code_btn);
        final View ussd_btn = rootView.findViewById(R.id.ussd_btn);
        View ussd_help_btn = rootView.findViewById(R.id.ussd_help_btn);
        ussd_help_btn.setOnClickListener(view -> {
            BottomSheetDialog bottomSheetDialog;
            View view1 = getLayoutInflater().inflate(R.layout.bottom_sheet_ussdhelp, null);
            bottomSheetDialog = new BottomSheetDialog(requireActivity());
            view1.findViewById(R.id.ok_btn).setOnClickListener(v -> bottomSheetDialog.dismiss());

            // Tapping the code text copies the USSD string to the clipboard and confirms with a
            // toast.
            View ussdCodeTv = view1.findViewById(R.id.ussdcode_tv);
            ussdCodeTv.setOnClickListener(v -> {
                ClipboardManager myClipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip;
                // Same USSD string that dialUssd dials. Keep both in step.
                myClip = ClipData.newPlainText("USSD BlueChat", "*6655*6655125*8#");
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(requireActivity(), getString(R.string.login3_frg_copied), Toast.LENGTH_SHORT).show();
            });

            bottomSheetDialog.setContentView(view1);
            bottomSheetDialog.show();

        });

        ussd_btn.setOnClickListener(v -> RunUssd());

        // A second watcher on box five. The button is enabled only when box five holds exactly one
        // character, and the other boxes are not checked here.
        otp_textbox_five.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (s.length() == 1) {
                    login_btn.setEnabled(true);
                    rootView.findViewById(R.id.usussd_text).setVisibility(View.INVISIBLE);
                } else {
                    rootView.findViewById(R.id.usussd_text).setVisibility(View.VISIBLE);
                    login_btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        login_btn.setOnClickListener(v -> {
            LoginFragment1 fragment1 = ((LoginActivity) requireActivity()).fragment1;
             String mobile = fragment1.GetMobileText();
             // Joins the boxes in order. An empty box shortens the result, so "1", "2", "3", "",
             // "5" gives "1235", which IsValidCode rejects.
             String code = otp_textbox_one.getText().toString() + otp_textbox_two.getText().toString() + otp_textbox_three.getText().toString() + otp_textbox_four.getText().toString() + otp_textbox_five.getText().toString();

            if (IsValidMobile(mobile) && IsValidCode(code)) {
                ((LoginActivity) requireActivity()).Login(mobile, code);
            }
        });

        // Sends with true as the second argument. Restarting the countdown is left to whoever
        // calls startResendTimer.
        resend_code_btn.setOnClickListener(v -> {
            LoginFragment1 fragment1 = ((LoginActivity) requireActivity()).fragment1;
            String mobile = fragment1.GetMobileText();
            if (IsValidMobile(mobile)) {
                ((LoginActivity) requireActivity()).SendCode(mobile, true);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick or finish writes to this fragment's views after it is
        // destroyed.
        countDownTimer.cancel();
    }

    public void RunUssd() {
        if (isAllowedPermission()) {
            dialUssd();
        } else {
            requestPermission();
        }
    }

    public void dialUssd() {
        // Encodes "#" as "%23" because a bare "#" would start the URI fragment and be cut from the
        // dialed number.
        String ussdCode = "*6655*6655125*8" + Uri.encode("#");
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode));
        startActivity(intent);
    }

}
