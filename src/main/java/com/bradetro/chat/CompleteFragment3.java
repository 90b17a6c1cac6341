/*
 * Third pager page, for age: a NumberPicker spanning 17 to 80 whose lowest slot shows a prompt
 * instead of a number, so 17 acts as "no age chosen". The picked age is kept in a field, which a
 * stored default from the host can seed. The next button checks the picker range before asking the
 * host to validate.
 */
package com.bradetro.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class CompleteFragment3 extends Fragment {

    /**
     * Stays -1 until the picker moves or a valid default is applied.
     */
    private int age = -1;

    public CompleteFragment3() {
    }

    @SuppressLint("DefaultLocale")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complete3, container, false);
        TextView ageTitle = rootView.findViewById(R.id.age_title);
        // 64 labels match the 64 values 17..80, and index i shows i + 17; for example, value 25
        // shows nums[8] = "25".
        final String[] nums = new String[64];
        for (int i = 0; i < nums.length; i++)
            nums[i] = String.valueOf(i + 17);
        // Slot 0 (value 17) shows the prompt text instead of "17".
        nums[0] = getString(R.string.selectAge);

        NumberPicker numberPicker = rootView.findViewById(R.id.numpicker);
        numberPicker.setMinValue(17);
        numberPicker.setMaxValue(80);
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setDisplayedValues(nums);
        numberPicker.setOnValueChangedListener((numberPicker1, i, i1) -> {
            ageTitle.setText(String.format("%s %d", getString(R.string.complete3_frg_age), numberPicker1.getValue()));
            age = numberPicker1.getValue();
            // At 17 the title shows a dash, since that slot is the prompt; age is still set to 17
            // here, which the next button then rejects by range.
            if (numberPicker1.getValue() == 17)
                ageTitle.setText(getString(R.string.complete3_frg_age) + " -");
        });

        String def_age = ((CompleteActivity) requireActivity()).def_age;
        if (Globals.isValidText(def_age)) {
            // Only 18..80 is applied; anything else keeps the picker at its minimum, the prompt
            // slot.
            if (Integer.parseInt(def_age) > 17 && Integer.parseInt(def_age) < 81) {
                numberPicker.setValue(Integer.parseInt(def_age));
                age = Integer.parseInt(def_age);
                ageTitle.setText(getString(R.string.complete3_frg_age) + " " + age);
            }
        }


        rootView.findViewById(R.id.next_btn).setOnClickListener(view -> {
            // The range is checked on the picker itself, so a picker left on the prompt slot shows
            // a toast instead of reaching IsValidAge.
            if (numberPicker.getValue() > 17 && numberPicker.getValue() < 81) {
                if (((CompleteActivity) requireActivity()).IsValidAge(getAgeValue()))
                    ((CompleteActivity) requireActivity()).SetCurrentViewpagerItem(3);
            } else
                Toast.makeText(requireActivity(), getString(R.string.selectAgePlease), Toast.LENGTH_SHORT).show();
        });

        rootView.findViewById(R.id.prev_btn).setOnClickListener(view -> ((CompleteActivity) requireActivity()).SetCurrentViewpagerItem(1));

        return rootView;
    }

    public int getAgeValue() {
        return age;
    }
}
