/*
 * First page of the profile-completion pager: it collects a name and, when the host
 * CompleteActivity accepts it, moves the pager to page 1. The host does the validation; this
 * fragment only reads the field and forwards it.
 */
package com.bradetro.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class CompleteFragment1 extends Fragment {

    public EditText name_edittext;

    public CompleteFragment1() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complete1, container, false);
        name_edittext = rootView.findViewById(R.id.name_edittext);

        rootView.findViewById(R.id.next_btn).setOnClickListener(view -> {
            // The fragment must be hosted by CompleteActivity, or the cast throws; nothing moves
            // while the host rejects the name.
            if (((CompleteActivity) requireActivity()).IsValidName(getNameEdittextValue()))
                ((CompleteActivity) requireActivity()).SetCurrentViewpagerItem(1);
        });

        return rootView;
    }

    public String getNameEdittextValue() {
        return name_edittext.getText().toString().trim();
    }


}
