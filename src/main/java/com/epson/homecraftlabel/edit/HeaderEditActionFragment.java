/*
 * Shows a header bar with a title and Done and Cancel buttons, and forwards taps to a registered
 * HeaderButtonListener. Done goes straight to the listener. Cancel first checks whether the host
 * is an EditCatalogBaseActivity with no menu open and edited text. If so, it asks for confirmation
 * through a ConfirmDialogFragment, and only the dialog's OK, arriving in onOkClicked, reaches
 * onTapCancel.
 */
package com.epson.homecraftlabel.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.epson.homecraftlabel.BaseActivity;
import com.epson.homecraftlabel.EditCatalogBaseActivity;
import com.epson.homecraftlabel.R;

public class HeaderEditActionFragment extends BaseEditFragment implements ConfirmDialogFragment.OnOkClickListener {
    /**
     * Argument key for the header title. onCreateView reads it, so the fragment must be created
     * with arguments that hold it.
     */
    public static final String KEY_TITLE = "TITLE";
    /**
     * Null until setOnTapListener is called. Taps made with no listener set are ignored.
     */
    private HeaderButtonListener mListener;
    private TextView mTitle;
    private View mButtonDone;
    private View mButtonCancel;
    private View layout;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.header_action, container, false);
        mTitle = layout.findViewById(R.id.text_header_title);
        // タイトルをArgumentsから取り出して設定
        mTitle.setText(getArguments().getString(KEY_TITLE));
        mButtonDone = layout.findViewById(R.id.button_header_done);
        mButtonCancel = layout.findViewById(R.id.button_header_cancel);
        mButtonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onTapDone();
            }
        });
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity act = (BaseActivity)getActivity();
                if (act instanceof EditCatalogBaseActivity) {
                    EditCatalogBaseActivity editAct = (EditCatalogBaseActivity) act;
                    // The confirmation is shown only when edited text would be lost and no menu is
                    // showing. In every other case Cancel reaches the listener at once.
                    if (!editAct.isShowMenu() && editAct.isTextEdited()) {
                        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                        dialogFragment.setOnOkClickListener(HeaderEditActionFragment.this);
                        dialogFragment.show(getParentFragmentManager(),
                                ConfirmDialogFragment.class.toString());
                        // Returns so the listener is not called until the user confirms with OK.
                        return;
                    }
                }
                if (mListener != null) mListener.onTapCancel();
            }
        });
        return layout;
    }

    // 確認ダイアログでOKを押下されるとこの処理を呼び出す
    @Override
    public void onOkClicked() {
        if (mListener != null) mListener.onTapCancel();
    }

    // イベントコールバックを登録する
    public void setOnTapListener(HeaderButtonListener listener){
        // Passing null unregisters the current listener.
        if (null == listener){
            mListener = null;
            return;
        }
        if (listener instanceof HeaderButtonListener) {
            mListener = listener;
        }
    }

    // イベントコールバック
    public interface HeaderButtonListener{
        void onTapDone();
        void onTapCancel();
    }
}
