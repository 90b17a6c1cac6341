/*
 * Shows an about screen with a version label and two buttons: one asks an installed email app to
 * compose a message, the other closes the screen by popping the host activity's fragment back
 * stack.
 */
package com.bradetro.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment {

    /**
     * ACTION_SENDTO with a mailto Uri offers only apps that handle mailto links. When none is
     * installed, startActivity throws ActivityNotFoundException, and a long toast reports it
     * instead of crashing. The View argument is unused; it lets the method serve as a
     * click-listener reference.
     */
    private void sendEmail(View view) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:info@app.example"));
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), getString(R.string.about_frg_no_email_app), Toast.LENGTH_LONG).show();
        }
    }

    private void closeFragment(View view)
    {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vw= inflater.inflate(R.layout.fragment_about, container, false);

        TextView versiontv = vw.findViewById(R.id.version_tv);
        // The version text is the localized label followed by the literal "1.0".
        versiontv.setText(getString(R.string.about_frg_app_version)+"1.0");

        vw.findViewById(R.id.sendemail_btn).setOnClickListener(this::sendEmail);
        vw.findViewById(R.id.close_btn).setOnClickListener(this::closeFragment);

        return vw;
    }
}
