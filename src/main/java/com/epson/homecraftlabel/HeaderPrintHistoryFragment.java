/*
 * Builds the print history header. Back leaves the screen through moveToBackActivity, and edit
 * calls onPrintHistoryEdit. Picking a file type in the radio group passes the chosen button's id
 * to onRadioCheckedChanged on the hosting BaseActivity.
 */
package com.epson.homecraftlabel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

public class HeaderPrintHistoryFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, this inflate attaches the layout to the container and returns
        // the container, so the lookups below search the container.
        View view = inflater.inflate(R.layout.header_print_history, container);

        view.findViewById(R.id.button_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.moveToBackActivity();
                }
            }
        });

        view.findViewById(R.id.button_header_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.onPrintHistoryEdit();
                }
            }
        });

        RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radio_file_type);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // checkedId is the id of the newly checked radio button, or -1 when the group's check
            // is cleared; the activity decides what each id means.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                BaseActivity activity = (BaseActivity) getActivity();
                if(activity != null) {
                    activity.onRadioCheckedChanged(checkedId);
                }
            }
        });

        return view;
    }
}
