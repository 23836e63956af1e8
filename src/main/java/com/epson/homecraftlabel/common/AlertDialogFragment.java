/*
 * Generic alert dialog fragment whose title, message, button labels, custom layout and callback
 * targets are set through setters that write into the arguments Bundle. onCreateDialog reads them
 * back from there, including after the fragment is recreated. Each text item takes either a String
 * or a string resource id, and the String is preferred. Button clicks and the inflated custom view
 * are reported to whichever implements the matching listener interface: a fragment found by tag in
 * the parent FragmentManager, or else the hosting activity. Back and search keys are swallowed and
 * outside taps are ignored, so a button is the only way out.
 */
package com.epson.homecraftlabel.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * These are the Bundle keys; each setter and getter pair shares one key, and an unset int key
     * reads as 0, meaning no resource.
     */
    private static final String Title = "Title";
    private static final String TitleResId = "TitleResId";
    private static final String Message = "Message";
    private static final String MessageResId = "MessageResId";
    private static final String NegativeButtonTitle = "NegativeButtonTitle";
    private static final String NegativeButtonTitleResId = "NegativeButtonTitleResId";
    private static final String PositiveButtonTitle = "PositiveButtonTitle";
    private static final String PositiveButtonTitleResId = "PositiveButtonTitleResId";
    private static final String NeutralButtonTitle = "NeutralButtonTitle";
    private static final String NeutralButtonTitleResId = "NeutralButtonTitleResId";
    private static final String ResultCallbackTargetTag = "ResultCallbackTargetTag";
    private static final String ViewResId = "ViewResId";
    private static final String CreateViewCallbackTargetTag = "CreateViewCallbackTargetTag";

    /**
     * The arguments are created here so the setters can write straight into getArguments() without
     * a null check.
     */
    public AlertDialogFragment() {
        setArguments(new Bundle());
    }

    public void setTitle(String title) {
        getArguments().putString(Title, title);
    }
    private String getTitle() {
        return getArguments().getString(Title);
    }

    public void setTitle(int resId) {
        getArguments().putInt(TitleResId, resId);
    }
    private int getTitleResId() {
        return getArguments().getInt(TitleResId);
    }

    public void setMessage(String msg) {
        getArguments().putString(Message, msg);
    }
    public void setMessage(int resId) {
        getArguments().putInt(MessageResId, resId);
    }
    private String getMessage() {
        return getArguments().getString(Message);
    }
    private int getMessageResId() {
        return getArguments().getInt(MessageResId);
    }

    public void setNegativeButton(String title) {
        getArguments().putString(NegativeButtonTitle, title);
    }
    public void setNegativeButton(int resId) {
        getArguments().putInt(NegativeButtonTitleResId, resId);
    }
    private String getNegativeButton() {
        return getArguments().getString(NegativeButtonTitle);
    }
    private int getNegativeButtonResId() {
        return getArguments().getInt(NegativeButtonTitleResId);
    }

    public void setPositiveButton(String title) {
        getArguments().putString(PositiveButtonTitle, title);
    }
    public void setPositiveButton(int resId) {
        getArguments().putInt(PositiveButtonTitleResId, resId);
    }
    private String getPositiveButton() {
        return getArguments().getString(PositiveButtonTitle);
    }
    private int getPositiveButtonResId() {
        return getArguments().getInt(PositiveButtonTitleResId);
    }

    public void setNeutralButton(String title) {
        getArguments().putString(NeutralButtonTitle, title);
    }
    public void setNeutralButton(int resId) {
        getArguments().putInt(NeutralButtonTitleResId, resId);
    }
    private String getNeutralButton() {
        return getArguments().getString(NeutralButtonTitle);
    }
    private int getNeutralButtonResId() {
        return getArguments().getInt(NeutralButtonTitleResId);
    }

    public void setViewResId(int resId) {
        getArguments().putInt(ViewResId, resId);
    }
    private int getViewResId() {
        return getArguments().getInt(ViewResId);
    }

    public void setResultCallbackTargetTag(String tag) {
        getArguments().putString(ResultCallbackTargetTag, tag);
    }
    private String getResultCallbackTargetTag() {
        return getArguments().getString(ResultCallbackTargetTag);
    }

    public void setCreateViewCallbackTargetTag(String tag) {
        getArguments().putString(CreateViewCallbackTargetTag, tag);
    }
    private String getCreateViewCallbackTargetTag() {
        return getArguments().getString(CreateViewCallbackTargetTag);
    }

    /**
     * which is the DialogInterface constant of the pressed button, e.g.
     * DialogInterface.BUTTON_POSITIVE.
     */
    public interface OnAlertDialogResultListener {
        void onAlertDialogResult(AlertDialogFragment alertDialogFG, int which);
    }

    /**
     * Called with the inflated layout before the dialog exists, so the receiver can fill in or
     * wire up the view.
     */
    public interface OnCreateViewListener {
        void onCreateDialogView(AlertDialogFragment alertDialogFG, View v);
    }

    @NonNull @Override @MainThread
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = getTitle();
        // The title string is used only if it is non-empty; otherwise the resource is used, and
        // with neither set the title is the empty string.
        builder.setTitle(TextUtils.isEmpty(title)? getStringFromResource(getTitleResId()) : title);

        String msg = getMessage();
        // The message is checked only for null, so an explicitly set empty message wins over a
        // resource id.
        builder.setMessage((msg != null)? msg : getStringFromResource(getMessageResId()));

        // Each label is looked up as a string first, then as a resource. getStringFromResource
        // never returns null, so the null test below always passes and all three buttons are set,
        // with an empty label when neither form was given.
        String negativeTitle = getPositiveButton();
        if (negativeTitle == null) {
            negativeTitle = getStringFromResource(getPositiveButtonResId());
        }
        if (negativeTitle != null) {
            builder.setPositiveButton(negativeTitle, this);
        }

        negativeTitle = getNegativeButton();
        if (negativeTitle == null) {
            negativeTitle = getStringFromResource(getNegativeButtonResId());
        }
        if (negativeTitle != null) {
            builder.setNegativeButton(negativeTitle, this);
        }

        negativeTitle = getNeutralButton();
        if (negativeTitle == null) {
            negativeTitle = getStringFromResource(getNeutralButtonResId());
        }
        if (negativeTitle != null) {
            builder.setNeutralButton(negativeTitle, this);
        }

        int viewResId = getViewResId();
        if (viewResId != 0) {
            // The view is inflated without a parent, and any non-zero id is taken as a layout
            // resource.
            View v = getActivity().getLayoutInflater().inflate(viewResId, null, false);
            builder.setView(v);

            OnCreateViewListener createViewListener = getCreateViewListener();
            if (createViewListener != null) {
                createViewListener.onCreateDialogView(this, v);
            }
        }

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(@NonNull DialogInterface dialog, int keyCode, @NonNull KeyEvent event) {
                // Back and search are consumed for every event action, so the back key never
                // cancels or dismisses this dialog.
                return (keyCode == KeyEvent.KEYCODE_BACK ||
                        keyCode == KeyEvent.KEYCODE_SEARCH);
            }
        });

        AlertDialog dlg = builder.create();
        // With touch-outside cancel also off, the user has to press one of the buttons to close
        // the dialog.
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    @Override @MainThread
    public void onClick(DialogInterface dialog, int which) {
        // A tagged fragment that implements the listener receives the result alone. If the tag is
        // unset, no fragment has that tag, or the fragment does not implement the listener, the
        // activity is tried next. When neither implements it, the click result is dropped.
        String tag = getResultCallbackTargetTag();
        if (tag != null) {
            Fragment targetFG = getParentFragmentManager().findFragmentByTag(tag);
            if (targetFG instanceof OnAlertDialogResultListener) {
                ((OnAlertDialogResultListener)targetFG).onAlertDialogResult(this, which);
                return;
            }
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof OnAlertDialogResultListener) {
            ((OnAlertDialogResultListener)activity).onAlertDialogResult(this, which);
        }
    }

    private OnCreateViewListener getCreateViewListener() {
        String createViewCallbackTag = getCreateViewCallbackTargetTag();
        Object createViewCallback = null;
        // Unlike onClick, an empty tag counts as unset here. A fragment that is found but is not a
        // listener yields null instead of falling back to the activity.
        if (!TextUtils.isEmpty(createViewCallbackTag)) {
            createViewCallback = getParentFragmentManager().findFragmentByTag(createViewCallbackTag);
        }
        if (createViewCallback == null) {
            createViewCallback = getActivity();
        }
        return (createViewCallback instanceof OnCreateViewListener)? (OnCreateViewListener)createViewCallback : null;
    }

    private String getStringFromResource(int resId) {
        // Id 0 yields the empty string without a lookup, so unset resource ids never reach
        // getString.
        return (resId != 0)? getString(resId) : "";
    }
}
