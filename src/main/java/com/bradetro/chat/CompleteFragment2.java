/*
 * Second pager page, for gender. It preselects the host's stored gender and maps the checked radio
 * button to a one-letter code. The host must accept that code before the pager moves forward to
 * page 2; the back button goes to page 0.
 */
package com.bradetro.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class CompleteFragment2 extends Fragment {

    private RadioGroup radioGroup;

    private RadioButton male_rbtn;

    private RadioButton female_rbtn;

    public CompleteFragment2() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complete2, container, false);
        radioGroup = rootView.findViewById(R.id.radioGroup);
        male_rbtn = rootView.findViewById(R.id.male_radiobtn);
        female_rbtn = rootView.findViewById(R.id.female_radiobtn);

        // Only the codes "m" and "f" preselect a button; any other stored value leaves both
        // unchecked.
        String def_gender = ((CompleteActivity) requireActivity()).def_gender;
        if (Globals.isValidText(def_gender)) {
            if (def_gender.equals("m"))
                male_rbtn.setChecked(true);
            if (def_gender.equals("f"))
                female_rbtn.setChecked(true);
        }

        rootView.findViewById(R.id.next_btn).setOnClickListener(view -> {
            if (((CompleteActivity) requireActivity()).IsValidGender(getGenderValue()))
                ((CompleteActivity) requireActivity()).SetCurrentViewpagerItem(2);
        });

        // Going back needs no validation, so an empty choice does not block it.
        rootView.findViewById(R.id.prev_btn).setOnClickListener(view -> ((CompleteActivity) requireActivity()).SetCurrentViewpagerItem(0));


        return rootView;
    }


    /**
     * Returns "m" or "f" for the checked button, or null when nothing is checked, so IsValidGender
     * must accept null.
     */
    public String getGenderValue() {
        // -1 is the RadioGroup id meaning no selection.
        if (radioGroup.getCheckedRadioButtonId() == -1)
            return null;
        if (male_rbtn.isChecked()) {
            return "m";
        } else if (female_rbtn.isChecked()) {
            return "f";
        }
        return null;
    }
}
