/*
 * Builds the full-screen, non-cancelable spinner dialog shown while tape is fed, titled with the
 * Feeding string or, when the is_cut argument is true, the FeedingandCutting string.
 */
package com.epson.homecraftlabel.common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.epson.homecraftlabel.R;

public class FeedingSpinnerProgressDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        boolean isCut = false;
        String title = getString(R.string.Feeding);

        if (args != null) {
            isCut = args.getBoolean("is_cut");
            if(isCut) {
                title = getString(R.string.FeedingandCutting);
            }
        }

        Dialog dialog = new Dialog(getActivity());
        // Android requires feature requests before setContentView, so this must stay above the
        // layout call.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.feeding_spinner_progress);
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                (Color.TRANSPARENT));
        TextView dialog_title = (TextView)dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(title);
        // Set on the fragment, so back presses and outside taps do not close it; the owner must
        // dismiss it when feeding ends.
        setCancelable(false);
        return dialog;
    }
}
