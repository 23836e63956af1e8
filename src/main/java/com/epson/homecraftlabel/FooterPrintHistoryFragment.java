/*
 * Builds the footer bar of the print history screen and passes its two buttons to the hosting
 * activity: delete calls onPrintHistoryDelete and select-all calls onPrintHistorySetSelect. The
 * fragment keeps no state of its own, and the host must be a BaseActivity.
 */
package com.epson.homecraftlabel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FooterPrintHistoryFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, this two-argument inflate attaches the layout to the
        // container and returns the container, so the lookups below search the container.
        View view = inflater.inflate(R.layout.footer_print_history, container);

        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.onPrintHistoryDelete();
                }
            }
        });
        view.findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.onPrintHistorySetSelect();
                }
            }
        });
        return view;
    }
}
