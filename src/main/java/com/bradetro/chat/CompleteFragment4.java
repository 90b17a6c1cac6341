/*
 * Fourth pager page, for city. It prefills the field with the host's stored city and passes the
 * trimmed text to the host for validation. On success it moves to page 4; the back button goes to
 * page 2.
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

public class CompleteFragment4 extends Fragment {

    private EditText city_edittext;

    public CompleteFragment4() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complete4, container, false);
        city_edittext = rootView.findViewById(R.id.city_edittext);

        String def_city = ((CompleteActivity) requireActivity()).def_city;
        // Only a value that Globals.isValidText accepts is prefilled; otherwise the field stays
        // empty.
        if (Globals.isValidText(def_city))
            city_edittext.setText(def_city);

        rootView.findViewById(R.id.next_btn).setOnClickListener(view -> {
            if (((CompleteActivity) requireActivity()).IsValidCity(getCityEdittextValue()))
                ((CompleteActivity) requireActivity()).SetCurrentViewpagerItem(4);
        });

        rootView.findViewById(R.id.prev_btn).setOnClickListener(view -> ((CompleteActivity) requireActivity()).SetCurrentViewpagerItem(2));

        return rootView;
    }


    /**
     * Callable only after onCreateView has set city_edittext; leading and trailing spaces are
     * removed before validation.
     */
    public String getCityEdittextValue() {
        return city_edittext.getText().toString().trim();
    }

}
