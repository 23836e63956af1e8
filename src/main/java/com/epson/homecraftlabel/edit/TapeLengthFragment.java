/*
 * Shows a dialog for the label's tape length in millimetres, with a switch between an automatic
 * length and a typed value. The switch state and the current length are read from and written to
 * the hosting EditCatalogActivity, so the host must be that class. Typed digits pass through
 * TapeLengthInputFilter, which rejects any edit that would make the number exceed 500. Done clamps
 * the value to the range 10 to 500, stores it, marks the document edited and closes the dialog.
 */
package com.epson.homecraftlabel.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.epson.homecraftlabel.EditCatalogActivity;
import com.epson.homecraftlabel.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TapeLengthFragment extends DialogFragment {
    /**
     * Bounds in millimetres. The input filter enforces only the upper bound while the user types,
     * and Done raises smaller values to the minimum.
     */
    public static final int MAXIMUM_TAPE_LENGTH = 500;
    public static final int MINIMUM_TAPE_LENGTH = 10;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final EditCatalogActivity activity = (EditCatalogActivity) getActivity();
        final Dialog dialog = new Dialog(activity);
        // Android requires requestFeature before setContentView, so the window is configured
        // first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_tape_legth);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Resources res = getActivity().getResources();
        String str = res.getString(R.string.Tape_Length);
        TextView t = (TextView) dialog.findViewById(R.id.dialog_title);
        t.setText(str);

        final EditText inputArea = (EditText) dialog.findViewById(R.id.tape_length);
        final InputFilter inputFilter = new TapeLengthInputFilter();

        inputArea.setFilters(new InputFilter[]{inputFilter});

        SwitchCompat slideSwitch = (SwitchCompat) dialog.findViewById(R.id.slide_switch);
        boolean checked = ((EditCatalogActivity) getActivity()).isTapeLengthAuto();
        slideSwitch.setChecked(checked);
        inputArea.setCursorVisible(!checked);

        // In auto mode the computed length appears only as a hint, with empty text and no focus,
        // so the field cannot be typed in. In manual mode the stored length appears as editable
        // text and takes focus.
        if (checked) {
            inputArea.setHint(String.valueOf(activity.getTapeLengthInMM()));

            inputArea.setText("");

            inputArea.setFocusable(false);
            inputArea.setFocusableInTouchMode(false);
        } else {
            inputArea.setText(String.valueOf(activity.getTapeLengthInMM()));

            inputArea.setFocusable(true);
            inputArea.setFocusableInTouchMode(true);
            inputArea.requestFocus();
        }

        slideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Hides the keyboard before the field stops being focusable, since a manual
                    // edit may have left the keyboard open.
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(inputArea.getWindowToken(), 0);

                    activity.setTapeLengthAuto();

                    inputArea.setHint(String.valueOf(activity.getTapeLengthInMM()));

                    inputArea.setText("");

                    inputArea.setFocusable(false);
                    inputArea.setFocusableInTouchMode(false);
                } else {
                    // On leaving auto mode, the current length is passed back through the manual
                    // setter and shown as editable text to start from.
                    activity.setTapeLengthInMM(activity.getTapeLengthInMM());
                    inputArea.setText(String.valueOf(activity.getTapeLengthInMM()));

                    inputArea.setFocusable(true);
                    inputArea.setFocusableInTouchMode(true);
                    inputArea.requestFocus();
                }

                inputArea.setCursorVisible(!isChecked);
            }
        });

        dialog.findViewById(R.id.dialog_done)
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Auto mode ignores whatever the field holds. In manual mode an empty
                        // field leaves the stored length unchanged, yet the document is still
                        // marked edited below.
                        if (activity.isTapeLengthAuto()) {
                            activity.setTapeLengthAuto();
                        } else {
                            CharSequence value = inputArea.getText();
                            if (value != null && value.length() > 0) {
                                // For example, a typed 5 is stored as 10, and values from 10 to
                                // 500 are stored as typed.
                                int newValue = Integer.parseInt(value.toString());

                                if (newValue > MAXIMUM_TAPE_LENGTH) {
                                    activity.setTapeLengthInMM((float) MAXIMUM_TAPE_LENGTH);
                                } else if (newValue < MINIMUM_TAPE_LENGTH) {
                                    activity.setTapeLengthInMM((float) MINIMUM_TAPE_LENGTH);
                                } else {
                                    activity.setTapeLengthInMM((float) newValue);
                                }
                            }
                        }

                        activity.setEdited(true);

                        TapeLengthFragment.this.dismiss();
                    }
                });

        return dialog;
    }

    class TapeLengthInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String allow_string = "([0-9]+)";
            Pattern p = Pattern.compile(allow_string);
            Matcher m = p.matcher(source.toString());
            // If the inserted text holds no digit, the edit is replaced by nothing. For a
            // deletion, where source is empty, this has the same effect as allowing it.
            if (!m.find()) {
                return "";
            }
            // A lone 0 inserted at the very start is dropped, so typing cannot make the field
            // begin with zero. A pasted "05" is not caught here.
            if (dstart == 0 && dend == 0 && source.toString().equals("0")) {
                return "";
            }

            try {
                // Rebuilds the text as it would read after the edit: the kept text before dstart,
                // then the new characters, then the text after dend. For example, dest "50" with
                // "0" typed at the end gives "500", which is accepted, while one more "0" gives
                // "5000", which is dropped.
                CharSequence inputcs = source.subSequence(start, end);
                CharSequence prefix = dest.subSequence(0, dstart);
                CharSequence suffix = dest.subSequence(dend, dest.length());
                CharSequence resultcs = prefix + inputcs.toString() + suffix;

                int ast_id_value = Integer.parseInt(resultcs.toString());

                // Returning null keeps the edit as typed. A result over the maximum, or text that
                // parseInt rejects (such as non-digit characters or a number beyond int range),
                // falls through to return "" and the edit is dropped.
                if (ast_id_value <= MAXIMUM_TAPE_LENGTH) return null;

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return "";
        }
    }
}
