package com.epson.homecraftlabel.common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.epson.homecraftlabel.R;

/**
 * Non-cancelable spinner shown while the app waits (printer status, loading, preparing a print).
 * It uses the feeding spinner's layout with the title hidden. One instance may be shown again
 * after forceDismiss().
 */
public class WaitingSpinnerProgressDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // This must run before setContentView, or Android refuses the feature request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.feeding_spinner_progress);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 待機中はタイトルを表示しない
        View title = dialog.findViewById(R.id.dialog_title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
        // Set on the fragment so that back presses and outside taps cannot dismiss the dialog.
        setCancelable(false);
        return dialog;
    }

    /**
     * 状態保存後でも閉じる。
     * Closes the spinner even after the activity has saved its state (onPause), and never throws:
     * an instance that was never shown, or is already closed, is left as it is.
     */
    public void forceDismiss() {
        try {
            dismissAllowingStateLoss();
        } catch (IllegalStateException e) {
            // Never shown, so there is no fragment manager to remove it from.
            e.printStackTrace();
        }
    }
}
