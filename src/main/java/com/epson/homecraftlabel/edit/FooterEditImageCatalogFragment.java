/*
 * Builds the same four-button footer layout for the image catalog editing screen and gives it the
 * same one-menu-at-a-time toggle behaviour. It asks the hosting EditImageCatalogActivity to show
 * or clear the edit, size, colour and direction menus. A button's selected state marks the open
 * menu: tapping another button switches menus, and tapping the selected one closes it. Unlike the
 * catalog footer, it has no methods to enable or disable buttons.
 */
package com.epson.homecraftlabel.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.epson.homecraftlabel.BaseFragment;
import com.epson.homecraftlabel.EditImageCatalogActivity;
import com.epson.homecraftlabel.R;

public class FooterEditImageCatalogFragment extends BaseFragment {
    private View mButtonEdit;
    private View mButtonSize;
    private View mButtonColor;
    private View mButtonDirection;
    /**
     * Assigned in onCreateView by a cast, so the host must be an EditImageCatalogActivity or that
     * cast throws.
     */
    private EditImageCatalogActivity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (EditImageCatalogActivity) getActivity();
        // With a non-null container, the inflated footer is attached to it and the container is
        // what gets returned.
        View view = inflater.inflate(R.layout.footer_edit_catalog, container);
        mButtonEdit = view.findViewById(R.id.button_edit);
        mButtonSize = view.findViewById(R.id.button_size);
        mButtonColor = view.findViewById(R.id.button_color);
        mButtonDirection = view.findViewById(R.id.button_direction);

        mButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting all buttons first keeps at most one selected. A tap on the already
                // selected button clears it and asks the activity to close the menu.
                if (!mButtonEdit.isSelected()) {
                    cleanStatus();
                    mButtonEdit.setSelected(true);
                    activity.showEditMenu();
                } else {
                    cleanStatus();
                    activity.clearMenu();
                }
            }
        });
        // Same toggle, for the size menu.
        mButtonSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mButtonSize.isSelected()) {
                    cleanStatus();
                    mButtonSize.setSelected(true);
                    activity.showSizeMenu();
                } else {
                    cleanStatus();
                    activity.clearMenu();
                }
            }
        });
        // Same toggle, for the colour menu.
        mButtonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mButtonColor.isSelected()) {
                    cleanStatus();
                    mButtonColor.setSelected(true);
                    activity.showColorMenu();
                } else {
                    cleanStatus();
                    activity.clearMenu();
                }
            }
        });
        // Same toggle, for the direction menu.
        mButtonDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mButtonDirection.isSelected()) {
                    cleanStatus();
                    mButtonDirection.setSelected(true);
                    activity.showDirectionMenu();
                } else {
                    cleanStatus();
                    activity.clearMenu();
                }
            }
        });

        return view;
    }

    /**
     * Only resets the selected states. The open menu stays until the activity is told to clear it.
     */
    public void cleanStatus() {
        mButtonEdit.setSelected(false);
        mButtonSize.setSelected(false);
        mButtonColor.setSelected(false);
        mButtonDirection.setSelected(false);
    }
}
