package com.epson.homecraftlabel.edit;

import android.content.DialogInterface;

import androidx.annotation.MainThread;

import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.common.AlertDialogFragment;

/**
 * OK/Cancel confirmation shown before unsaved edits are discarded. OK goes to the listener set with
 * setOnOkClickListener, or else to the activity when it implements OnOkClickListener. Cancel only
 * closes the dialog.
 */
public class ConfirmDialogFragment extends AlertDialogFragment {

    /** 確認ダイアログで OK が押されたときに呼ばれる */
    public interface OnOkClickListener {
        void onOkClicked();
    }

    /**
     * Set by a fragment that shows the dialog, since the dialog then shares the activity's fragment
     * manager and cannot tell the fragment from the activity. Not kept when the dialog is
     * re-created; the activity hears OK then.
     */
    private OnOkClickListener mOnOkClickListener;

    public ConfirmDialogFragment() {
        super();
        setMessage(R.string.Discard_Changes_Message);
        setPositiveButton(R.string.OK);
        setNegativeButton(R.string.Cancel);
    }

    /**
     * OK を受け取るリスナーを設定する。
     * @param listener null の場合はアクティビティが受け取る
     */
    public void setOnOkClickListener(OnOkClickListener listener) {
        mOnOkClickListener = listener;
    }

    @Override @MainThread
    public void onClick(DialogInterface dialog, int which) {
        // The base class would report every button to an OnAlertDialogResultListener activity,
        // which handles other dialogs; this one reports OK only.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        OnOkClickListener listener = mOnOkClickListener;
        if (listener == null && getActivity() instanceof OnOkClickListener) {
            listener = (OnOkClickListener) getActivity();
        }
        if (listener != null) {
            listener.onOkClicked();
        }
    }
}
