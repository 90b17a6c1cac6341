/*
 * Shows a static screen from fragment_htu whose close button returns to whatever was shown before
 * it.
 */
package com.bradetro.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class HtuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_htu, container, false);
        view.findViewById(R.id.close_btn).setOnClickListener(this::onCloseClicked);
        return view;
    }
    /**
     * Pops the activity's back stack, so the fragment must have been added with addToBackStack for
     * close to remove it.
     */
    private void onCloseClicked(View view) {
        requireActivity().getSupportFragmentManager().popBackStack();
    }
}
