/*
 * Builds a header with cancel and done buttons that call doCancelAction and doDoneAction on the
 * hosting BaseActivity, which does all of the work.
 */
package com.epson.homecraftlabel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HeaderActionFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.header_action, container);

        view.findViewById(R.id.button_header_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity is null once the fragment is detached, so a late click is dropped
                // rather than dereferenced; the cast throws if the host is not a BaseActivity.
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.doCancelAction();
                }
            }
        });

        view.findViewById(R.id.button_header_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.doDoneAction();
                }
            }
        });

        return view;
    }
}
