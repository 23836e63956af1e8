/*
 * Builds the four-button footer (edit, size, colour, direction) of the catalog editing screens and
 * makes the buttons toggles that open one menu at a time in the hosting EditCatalogBaseActivity.
 * Each button's selected state records which menu is open. Tapping an unselected button clears all
 * four and selects it before asking the activity for that menu, while tapping the selected one
 * clears all four and closes the menu. The enable methods switch a button between its normal and
 * disabled images and text colour.
 */
package com.epson.homecraftlabel.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.epson.homecraftlabel.BaseFragment;
import com.epson.homecraftlabel.EditCatalogBaseActivity;
import com.epson.homecraftlabel.R;

public class FooterEditCatalogFragment extends BaseFragment {
    private View mButtonEdit;
    private View mButtonSize;
    private View mButtonColor;
    private View mButtonDirection;
    /**
     * Cached in onCreateView, so the click handlers and the enable methods depend on onCreateView
     * having run first.
     */
    private EditCatalogBaseActivity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (EditCatalogBaseActivity) getActivity();
        // フッター
        View view = inflater.inflate(R.layout.footer_edit_catalog, container);
        mButtonEdit = view.findViewById(R.id.button_edit);
        mButtonSize = view.findViewById(R.id.button_size);
        mButtonColor = view.findViewById(R.id.button_color);
        mButtonDirection = view.findViewById(R.id.button_direction);

        // Clearing every button before selecting this one keeps at most one button selected,
        // matching the single menu the activity shows. A second tap on the selected button acts as
        // close.
        mButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Same toggle as the edit button, for the size menu.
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
     * Deselects all four buttons without touching the activity's menu. Callers that also want the
     * menu gone must call clearMenu themselves, as the click handlers do.
     */
    public void cleanStatus() {
        mButtonEdit.setSelected(false);
        mButtonSize.setSelected(false);
        mButtonColor.setSelected(false);
        mButtonDirection.setSelected(false);
    }

    /**
     * Reports only the enabled flag set by enableEditButton, not whether the edit menu is open.
     */
    public boolean isEnableEditButton() {
        return mButtonEdit.isEnabled();
    }

    /**
     * Besides turning clicks on or off, swaps which of the two edit images is visible and sets the
     * label colour. Those views are looked up through the activity, so the footer must already be
     * part of the activity's view tree.
     */
    public void enableEditButton(boolean isFlag) {
        mButtonEdit.setEnabled(isFlag);
        if (isFlag) {
            activity.findViewById(R.id.button_image_edit).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.button_image_edit_disable).setVisibility(View.INVISIBLE);
            TextView tv = activity.findViewById(R.id.button_text_edit);
            int colorId = ContextCompat.getColor(activity, R.color.harrier_green);
            tv.setTextColor(colorId); // エディットボタンの文字色
        } else {
            activity.findViewById(R.id.button_image_edit).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.button_image_edit_disable).setVisibility(View.VISIBLE);
            TextView tv = activity.findViewById(R.id.button_text_edit);
            int colorId = ContextCompat.getColor(activity, R.color.harrier_light_green);
            tv.setTextColor(colorId); // エディットボタンの文字色
        }
    }

    /**
     * Same pattern as enableEditButton, applied to the size button's images and label.
     */
    public void enableSizeButton(boolean isFlag) {
        mButtonSize.setEnabled(isFlag);
        if (isFlag) {
            activity.findViewById(R.id.button_image_size).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.button_image_size_disable).setVisibility(View.INVISIBLE);
            TextView tv = activity.findViewById(R.id.button_text_size);
            int colorId = ContextCompat.getColor(activity, R.color.harrier_green);
            tv.setTextColor(colorId); // サイズボタンの文字色
        } else {
            activity.findViewById(R.id.button_image_size).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.button_image_size_disable).setVisibility(View.VISIBLE);
            TextView tv = activity.findViewById(R.id.button_text_size);
            int colorId = ContextCompat.getColor(activity, R.color.harrier_light_green);
            tv.setTextColor(colorId); // サイズボタンの文字色
        }
    }

    /**
     * Same pattern, applied to the direction button. The colour button has no such method here.
     */
    public void enableDirectionButton(boolean isFlag) {
        mButtonDirection.setEnabled(isFlag);
        if (isFlag) {
            activity.findViewById(R.id.button_image_direction).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.button_image_direction_disable).setVisibility(View.INVISIBLE);
            TextView tv = activity.findViewById(R.id.button_text_direction);
            int colorId = ContextCompat.getColor(activity, R.color.harrier_green);
            tv.setTextColor(colorId); // 方向ボタンの文字色
        } else {
            activity.findViewById(R.id.button_image_direction).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.button_image_direction_disable).setVisibility(View.VISIBLE);
            TextView tv = activity.findViewById(R.id.button_text_direction);
            int colorId = ContextCompat.getColor(activity, R.color.harrier_light_green);
            tv.setTextColor(colorId); // 方向ボタンの文字色
        }
    }
}
