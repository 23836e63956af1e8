/*
 * Shows a dialog with a NumberPicker of keywords for an image. The keywords come from
 * AltMaps.KEYWORD for the current template when file info exists, and otherwise from the catalog's
 * current file read info. Pressing done rebuilds the image path with the chosen keyword and sends
 * it to the activity through ChangeTextListener, then marks the activity edited. onResume
 * preselects the keyword already in the stored path, so setImageFilePath must be called before the
 * dialog is shown. doCancel re-sends that original path.
 */
package com.epson.homecraftlabel.edit;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.EditImageCatalogActivity;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.common.FileManager;
import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.common.status.CatalogImageFileHelper;
import com.epson.homecraftlabel.util.AltMaps;

import java.util.List;

public class TextPickerFragment extends DialogFragment{

    private EditImageCatalogActivity mActivity;
    private NumberPicker mTextPicker;
    private String[] mContent;
    private String orgImageFilePath;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FileManager.FileInfo info = BaseApplication.getInstance().getFileInfo();
        if(info != null){
            String templateName = info.templateName;
            List<String> titles = AltMaps.KEYWORD.get(templateName);
            if (titles != null && titles.size() > 0) {
                mContent = titles.toArray(new String[titles.size()]);
            }
        }else{
            FileReadInfo fileReadInfo = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo();
            if(fileReadInfo != null){
                if(fileReadInfo.keyword != null && fileReadInfo.keyword.size() > 0){
                    mContent = fileReadInfo.keyword.toArray(new String[fileReadInfo.keyword.size()]);
                }
            }
        }
        // With no keywords no dialog is built; mContent stays null, and onResume then returns
        // early.
        if(mContent == null || mContent.length < 1){
            return null;
        }

        mActivity = (EditImageCatalogActivity) getActivity();

        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_text_picker);

        String title = getActivity().getResources().getString(R.string.Title_select);
        TextView titleText = (TextView)dialog.findViewById(R.id.dialog_title);
        titleText.setText(title);

        mTextPicker = (NumberPicker) dialog.findViewById(R.id.text_picker);
        // Picker values are indices into mContent, so three keywords give a range of 0 to 2, and
        // the strings are shown instead of the numbers.
        mTextPicker.setMaxValue(mContent.length - 1); // 表示される値の最大値の設定
        mTextPicker.setMinValue(0); // 表示される値の最小値の設定
        mTextPicker.setValue(0); // 初期値の設定
        mTextPicker.setDisplayedValues(mContent);
        // Blocking descendant focus stops the picker's inner field from taking typed input.
        mTextPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); // 選択中項目の文字入力を抑制

        // OKボタン押下時の動作
        dialog.findViewById(R.id.dialog_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = mTextPicker.getValue();
                if(mContent!=null && mContent.length > 0){
                    // Only an index inside mContent builds a new path; setEdited and dismiss run
                    // whether or not a path was sent.
                    if(val > -1 && val < mContent.length){
                        CatalogImageFileHelper imageHelper = new CatalogImageFileHelper(orgImageFilePath);
                        imageHelper.setKeyword(mContent[mTextPicker.getValue()]);
                        notifyChangeText(imageHelper.buildImageFilePath());
                    }
                }
                mActivity.setEdited(true);
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onResume(){
        super.onResume();

        if(mContent == null || mContent.length < 1){
            return;
        }
        // Each entry is camel-cased before comparing with the keyword parsed from the path. When
        // nothing matches, index ends at mContent.length and the picker stays at 0.
        String title = new CatalogImageFileHelper(orgImageFilePath).getKeyword();
        int index = 0;
        for(; index < mContent.length; index++){
            if(AltMaps.toCamelCase(mContent[index]).equals(title)){
                break;
            }
        }
        if(index < mContent.length) {
            mTextPicker.setValue(index);
        }
    }

    /**
     * A path that is not in the app's assets is ignored, so the previous value (initially null) is
     * kept.
     */
    public void setImageFilePath(String filePath){
        if(Utils.existFileInAssets(filePath)){
            orgImageFilePath = filePath;
        }
    }

    public interface ChangeTextListener{
        void onChangeText(String text);
        void onRevertText();
    }

    /**
     * Sent only when the activity implements this class's nested listener.
     */
    private void notifyChangeText(String text){
        if(mActivity instanceof ChangeTextListener){
            ((ChangeTextListener)mActivity).onChangeText(text);
        }
    }

    /**
     * Restores the image by re-sending the path that was set before editing; nothing happens when
     * no path was accepted.
     */
    public void doCancel() {
        if(orgImageFilePath != null){
            notifyChangeText(orgImageFilePath);
        }
    }
}
