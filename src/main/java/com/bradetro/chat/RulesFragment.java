/*
 * Shows the rules screen, and its close button pops the fragment back stack to return to the
 * screen below.
 */
package com.bradetro.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class RulesFragment extends Fragment {

    private void onCloseClick(View view) {
        // popBackStack is queued rather than run immediately, so the screen closes on the next
        // frame.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rules,container,false);
        v.findViewById(R.id.close_btn).setOnClickListener(this::onCloseClick);
        return v;
    }
}
