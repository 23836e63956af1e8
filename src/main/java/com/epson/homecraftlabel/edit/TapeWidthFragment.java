/*
 * Shows a dialog of radio buttons, one per tape width code, so the user can pick a width for the
 * hosting EditCatalogBaseActivity. Every button starts disabled and grey. Buttons for the widths
 * that AltTapeInfo reports as supported are then enabled, and the button for the current width is
 * checked. On Done, the checked button's position plus one is passed to the activity as the width
 * code, and the activity is marked edited.
 */
package com.epson.homecraftlabel.edit;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.EditCatalogBaseActivity;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.tape.AltTapeInfo;

public class TapeWidthFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final EditCatalogBaseActivity activity = (EditCatalogBaseActivity) getActivity();
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_tape_width);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Resources res = getActivity().getResources();
        String str = res.getString(R.string.Tape_Width);
        TextView t = (TextView) dialog.findViewById(R.id.dialog_title);
        t.setText(str);

        // The group's children are treated as RadioButtons ordered by width code, with code n at
        // child n-1. Both the enabling loop and Done depend on that order.
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.dialog_content);

        /* Make all radio buttons disabled and set color to gray */
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            ((RadioButton) radioGroup.getChildAt(i)).setEnabled(false);
            ((RadioButton) radioGroup.getChildAt(i)).setTextColor(Color.LTGRAY);
        }

        AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();

        if (null != activity) {
            /* Make only supported sizes buttons available */
            for (Integer sup_result_id : altTapeInfo.getSupportedTapeWidths()) {
                // Width codes start at 1 while child positions start at 0, so width code 3 enables
                // child 2.
                int i = Utils.getTapeWidthCode(sup_result_id) - 1;
                ((RadioButton) radioGroup.getChildAt(i)).setEnabled(true);
                ((RadioButton) radioGroup.getChildAt(i)).setTextColor(Color.BLACK);
            }

            BaseApplication.getInstance().getAppPrinterStatusCode();
            int cur_width_size = Utils.getTapeWidthCode(altTapeInfo.getCurrentTapeWidth());

            /* Set current width size selected */
            if (0 != cur_width_size) {
                ((RadioButton) radioGroup.getChildAt(cur_width_size - 1)).setChecked(true);
            }
        }

        dialog.findViewById(R.id.dialog_done)
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        int checkedId = radioGroup.getCheckedRadioButtonId();
                        // With nothing checked, the checked id is -1, no view is found and
                        // indexOfChild gives -1, so index + 1 is 0 and the width stays unchanged.
                        // Otherwise, for example, child 2 becomes width code 3.
                        int index = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
                        if (index + 1 > 0) {
                            activity.setCurrentTapeWidthCode(index + 1);
                        }

                        // The document is marked edited even when no width was chosen.
                        activity.setEdited(true);

                        TapeWidthFragment.this.dismiss();
                    }
                });

        return dialog;
    }
}
