/*
 * Builds the navigation header, made of a title, a back button and an optional next button, all
 * driven by the hosting BaseActivity. On edit screens, back first closes an open menu, then asks
 * for confirmation through ConfirmDialogFragment when there are edits. This fragment receives the
 * dialog's OK through onOkClicked to finish leaving the screen. The next button is shown only when
 * the host reports hasNextButton.
 */
package com.epson.homecraftlabel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.epson.homecraftlabel.edit.ConfirmDialogFragment;

public class HeaderNavigateFragment extends BaseFragment implements ConfirmDialogFragment.OnOkClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.header_navigate, container);

        // The title is tried as the name of a string resource in the app package. getIdentifier
        // gives 0 when no such resource exists, and the text is then shown as is; a title that
        // names a defined string shows that string's value instead.
        int resId = getResources().getIdentifier(((BaseActivity)getActivity()).getHeaderTitle() , "string", BaseApplication.getInstance().getPackageName());
        if (resId != 0) {
            TextView textView = view.findViewById(R.id.text_header_title);
            textView.setText(getResources().getString(resId));
        } else {
            TextView textView = view.findViewById(R.id.text_header_title);
            textView.setText(((BaseActivity)getActivity()).getHeaderTitle());
        }

        view.findViewById(R.id.button_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    // On edit screens back is layered: an open menu is closed and nothing else
                    // happens, so a second press is needed to leave.
                    if (activity instanceof EditCatalogBaseActivity) {
                        EditCatalogBaseActivity editActitvity = (EditCatalogBaseActivity) activity;
                        if (editActitvity.isShowMenu()) {
                            editActitvity.clearMenu();
                        } else {
                            if (editActitvity.isEdited()) {
                                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                                dialog.setOnOkClickListener(HeaderNavigateFragment.this);
                                // Leaving happens only if the dialog reports OK through
                                // onOkClicked below, which then calls moveToBackActivity.
                                dialog.show(getParentFragmentManager(), ConfirmDialogFragment.class.toString());
                            } else {
                                activity.moveToBackActivity();
                            }
                        }
                    } else {
                        activity.moveToBackActivity();
                    }
                }
            }
        });

        View nextButton = view.findViewById(R.id.button_header_next);
        // When hidden, the button is set INVISIBLE rather than GONE, so it still takes its space
        // in the layout.
        if (((BaseActivity)getActivity()).hasNextButton()) {
            // "Next"ボタンを表示する場合
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        // Nextボタンを押した場合
                        activity.moveToNextActivity();
                    }
                }
            });
        } else {
            // "Next"ボタンを表示しない場合
            nextButton.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onOkClicked() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.moveToBackActivity();
        }
    }
}
