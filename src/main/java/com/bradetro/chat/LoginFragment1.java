/*
 * Collects the user's mobile number for login and hands it to LoginActivity.SendCode. When the
 * field first gains focus, it asks Google Identity for a phone number hint and fills in the picked
 * number as a leading "0" plus its last ten digits. The login button is enabled only while the
 * field holds 11 characters, and IsValidMobile checks the trimmed text again on click.
 * LoginFragment2 reads the number later through GetMobileText, so this fragment's view must still
 * exist at that point.
 */
package com.bradetro.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class LoginFragment1 extends Fragment {

    /**
     * Registered as a field initializer so it exists before the fragment is created, which
     * registerForActivityResult requires. It turns the hint picker's result into text in the
     * field, and ignores cancellations and ApiException.
     */
    ActivityResultLauncher<IntentSenderRequest> phoneNumberHintIntentResultLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                String phoneNumber = Identity.getSignInClient(requireActivity()).getPhoneNumberFromIntent(result.getData());
                // Keeps only the last ten characters and prefixes "0". For example,
                // "+989123456789" gives "9123456789" and then "09123456789".
                String mobile = "0" + phoneNumber.substring(phoneNumber.length() - 10);
                // Non-digit characters in those ten positions stop the autofill, and the field
                // stays empty for manual entry.
                if (TextUtils.isDigitsOnly(mobile)) {
                    try {
                        AutoFillMobileEdittext(mobile);
                    } catch (Exception ignored) {
                    }
                }
            } catch (ApiException ignored) {
            }
        }
    });
    /**
     * Set only after the launcher starts, so if fetching or launching the hint fails, the next
     * focus tries again.
     */
    private boolean phoneSelectDialogShowed = false;

    /**
     * The number must be exactly 11 characters, all digits, and start with "09". On any other
     * input it shows a toast and returns false.
     */
    private boolean IsValidMobile(String mobile) {
        if (mobile.length() != 11 || !TextUtils.isDigitsOnly(mobile) || !mobile.startsWith("09")) {
            Toast.makeText(getActivity(), getString(R.string.login2_frg_wrong_mobile), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public EditText mobile_edittext;
    public Button login_btn;

    public void AutoFillMobileEdittext(String mobile) {
        mobile_edittext.setText(mobile);
    }

    /**
     * Trimmed the same way as the login click handler, so LoginFragment2 validates the same text
     * this screen sent.
     */
    public String GetMobileText() {
        String mobile = mobile_edittext.getText().toString().trim();
        return mobile;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login1, container, false);
        mobile_edittext = v.findViewById(R.id.mobile_edittext);
        login_btn = v.findViewById(R.id.login_btn);

        mobile_edittext.setOnFocusChangeListener((field, hasFocus) -> {
            // Offers the hint only on focus gain and at most once per fragment instance.
            if (hasFocus && !phoneSelectDialogShowed) {
                GetPhoneNumberHintIntentRequest request = GetPhoneNumberHintIntentRequest.builder().build();
                // Ask for the phone number hint intent and launch it once it arrives
                // The lambda starts the PendingIntent's IntentSender through the launcher
                // registered above. Any failure is swallowed and leaves the field for manual typing.
                Identity.getSignInClient(requireActivity()).getPhoneNumberHintIntent(request).addOnSuccessListener(hintIntent -> {
                    try {
                        IntentSenderRequest senderRequest = new IntentSenderRequest.Builder(hintIntent.getIntentSender()).build();
                        phoneNumberHintIntentResultLauncher.launch(senderRequest);
                        phoneSelectDialogShowed = true;
                    } catch (Exception ignored) {
                    }
                }).addOnFailureListener(ignored -> {
                });

            }
        });

        mobile_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Counts raw characters, spaces included, so an enabled button does not mean the
                // number is valid. The click handler still runs IsValidMobile.
                if (s.length() == 11) {
                    login_btn.setEnabled(true);
                    // The privacy text is hidden while the button is usable and shown again
                    // whenever the length moves away from 11.
                    v.findViewById(R.id.privacy_tv).setVisibility(View.INVISIBLE);
                } else {
                    login_btn.setEnabled(false);
                    v.findViewById(R.id.privacy_tv).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        login_btn.setOnClickListener(button -> {
            final String mobile = mobile_edittext.getText().toString().trim();

            // Passes false as the second argument. LoginFragment2's resend button passes true.
            if (IsValidMobile(mobile)) {
                ((LoginActivity) requireActivity()).SendCode(mobile, false);
            }
        });

        View privacyBtn = v.findViewById(R.id.privacy_btn);
        privacyBtn.setOnClickListener(button -> {
            // Inflated with no parent because BottomSheetDialog supplies the container through
            // setContentView.
            View view = getLayoutInflater().inflate(R.layout.bottom_sheet_privacy, null);
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireActivity());
            view.findViewById(R.id.ok_btn).setOnClickListener(okButton -> bottomSheetDialog.dismiss());
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.show();
        });

        return v;
    }

}
