/*
 * Static FAQ page shown in the settings screen's info container; its close button pops the
 * activity's fragment back stack, undoing the replace that displayed it.
 */
package com.bradetro.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class FaqFragment extends Fragment {
    public FaqFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);

        // popBackStack is asynchronous, so the fragment leaves on a later frame rather than inside
        // this click.
        rootView.findViewById(R.id.close_btn).setOnClickListener(view -> requireActivity().getSupportFragmentManager().popBackStack());

        return rootView;
    }
}
