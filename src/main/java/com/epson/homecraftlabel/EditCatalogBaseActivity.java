/*
 * Base activity for catalog editing screens. Subclasses supply the layout, tape info, tape length,
 * size refresh and preview movement, while this class runs the footer menus, the shade overlay,
 * back handling and tape width and color changes. Open edit fragments register in
 * onBackPressedListeners, and the back key and the confirm dialog's OK check the first of them to
 * decide whether to confirm, cancel and close them, or leave the screen. The shade's visibility
 * marks an open menu, and clearMenu returns the screen to its idle look. Width and color choices
 * are written to objects held by BaseApplication and then shown through updateTapeSize or
 * refreshView.
 */
package com.epson.homecraftlabel;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.epson.homecraftlabel.common.FileManager;
import com.epson.homecraftlabel.common.TapeInfo;
import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.edit.BaseEditFragment;
import com.epson.homecraftlabel.edit.BaseEditWithHeaderFragment;
import com.epson.homecraftlabel.edit.ConfirmDialogFragment;
import com.epson.homecraftlabel.edit.FooterEditCatalogFragment;
import com.epson.homecraftlabel.edit.TapeColorFragment;
import com.epson.homecraftlabel.edit.TapeLengthFragment;
import com.epson.homecraftlabel.edit.TapeWidthFragment;
import com.epson.homecraftlabel.edit.TextInputFragment;
import com.epson.homecraftlabel.tape.AltTapeInfo;
import com.epson.homecraftlabel.util.AltMaps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * カタログ編集のベースActivity
 *
 */
public abstract class EditCatalogBaseActivity extends BaseActivity implements TapeColorFragment.ChangeColorListener, ConfirmDialogFragment.OnOkClickListener {

    /**
     * Starts true and is not changed in this class; isSelectable reports it to callers.
     */
    protected boolean mSelectable = true;
    /**
     * When true, leaving the screen or closing a text editor by the back key asks for confirmation
     * first; onCreate resets it to false.
     */
    protected boolean mEdited     = false;
    protected boolean mTextEdited = false;

    protected RelativeLayout        mContentRegion;
    protected FooterEditCatalogFragment mFooterEdit;
    protected View                  mMenuEdit;
    protected View                  mMenuSize;
    protected View                  mMenuDirection;
    protected View                  mMenuEditFrame;
    protected View                  mMenuEditSign;
    protected View                  mMenuSizeLength;
    protected View                  mMenuSizeWidth;
    protected View                  mMenuDirectionHorizontal;
    protected View                  mMenuDirectionVertical;
    protected ImageView             mCheckVertical;
    protected ImageView             mCheckHorizontal;

    protected View                  mShade;

    /**
     * Edit fragments currently open, in registration order; back handling looks only at the first
     * entry to choose its path.
     */
    protected List<FragmentBackListener> onBackPressedListeners;

    /**
     * Tape color in effect when the color fragment was opened, kept so onRevertColor can restore
     * it.
     */
    private String mSavedColorLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(getLayout());

        // Coming from print history, back returns to the screen before that one; from anywhere
        // else it returns to the catalog list.
        Class previousActivityClass = BaseApplication.getInstance().getPreviousActivityClass();
        if (previousActivityClass.equals(PrintHistoryActivity.class)) {
            setBackActivity(BaseApplication.getInstance().getPrePreviousActivityClass());
        } else {
            setBackActivity(SelectCatalogActivity.class);
        }
        setNextActivity(PreviewActivity.class);

        // Created before initContent and initButtons so that listeners registered by fragments
        // during setup have a list to join.
        onBackPressedListeners = new ArrayList<>();

        initContent();
        initButtons();
        BaseApplication.getInstance().getAltTapeInfo().setCurrentTapeCut(true);

        // Flags start cleared, so a back press right after opening leaves without a confirmation
        // dialog.
        setEdited(false);
        setTextEdited(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the current tape size on every resume, which also picks up width changes made
        // while the screen was hidden.
        updateTapeSize();
        BaseApplication.getInstance().doFetchStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
    }

    @Override
    protected void onDestroy() {
        // removeAll is passed the list itself, so every listener is dropped.
        List<FragmentBackListener> removefragment = onBackPressedListeners;
        onBackPressedListeners.removeAll(removefragment);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With an editor open, a text editor holding edits asks for confirmation; any other case
        // cancels the open editors and then closes them.
        if(onBackPressedListeners.size()>0){
            if(onBackPressedListeners.get(0) instanceof TextInputFragment) {
                if (mEdited) {
                    new ConfirmDialogFragment()
                            .show(getSupportFragmentManager(), ConfirmDialogFragment.class.toString());
                } else {
                    cancelAll();
                    resetAll();
                }
            }
            else {
                cancelAll();
                resetAll();
            }
        }
        else {
            // With no editor open, an open menu is closed first; otherwise an edited label asks
            // for confirmation before leaving, and an unedited one leaves at once.
            if (mShade.getVisibility() == View.VISIBLE) {
                clearMenu();
            }
            else {
                if (isShowMenu()) {
                    super.onBackPressed();
                } else {
                    if (mEdited) {
                        new ConfirmDialogFragment()
                                .show(getSupportFragmentManager(), ConfirmDialogFragment.class.toString());
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Runs when the confirm dialog's OK is pressed: if a text editor was open only the editors are
     * closed and the screen stays, otherwise the activity's back handling leaves the screen.
     */
    @Override
    public void onOkClicked(){
        if(onBackPressedListeners.size()>0) {
            if (onBackPressedListeners.get(0) instanceof TextInputFragment) {
                resetAll();
            } else {
                super.onBackPressed();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Passing null removes all registered listeners; any other value is appended, so registering
     * the same fragment twice makes it appear twice.
     */
    public void setOnBackPressedListener(final FragmentBackListener _fragmentBackListener) {
        if(_fragmentBackListener == null) {
            List<FragmentBackListener> removefragment = onBackPressedListeners;
            onBackPressedListeners.removeAll(removefragment);
        }
        else {
            onBackPressedListeners.add(_fragmentBackListener);
        }
    }

    /**
     * Each listener's onBackPressed runs before the list is emptied, then the preview returns to
     * its lower position and the menus are hidden.
     */
    public void resetAll(){
        if(onBackPressedListeners!=null && onBackPressedListeners.size()>0){

            for (FragmentBackListener fragmentbacklistener : onBackPressedListeners) {
                fragmentbacklistener.onBackPressed();
            }
            List<FragmentBackListener> removefragment = onBackPressedListeners;
            onBackPressedListeners.removeAll(removefragment);
        }
        movePreviewDown();
        clearMenu();
    }

    /**
     * Only listeners that are BaseEditWithHeaderFragment get doCancel; others are ignored. It
     * leaves the list in place, so onBackPressed calls resetAll afterwards to close them.
     */
    public void cancelAll(){
        if(onBackPressedListeners!=null && onBackPressedListeners.size()>0) {
            for (FragmentBackListener fragmentbacklistener : onBackPressedListeners) {
                if(fragmentbacklistener instanceof BaseEditWithHeaderFragment) {
                    ((BaseEditWithHeaderFragment) fragmentbacklistener).doCancel();
                }
            }
        }
    }

    /**
     * Looks up the template in AltMaps.TEMPLATE, takes its "name" entry as a string resource name
     * and returns the localized text. A missing template, a missing name, an unknown resource or
     * an empty string all yield the fallback title.
     */
    @Override
    public String getHeaderTitle() {
        // タイトルの取得.
        String _templetName = "";
        if (BaseApplication.getInstance().isHCL()) {
            _templetName = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().templateName;
        } else {
            _templetName = BaseApplication.getInstance().getFileInfo().templateName;
        }
        BaseApplication.setPrintLog("content",_templetName);
        Map<String, String> _map = AltMaps.TEMPLATE.get(_templetName);
        String _name = _map != null ? _map.get("name") : null;
        int _id = _name != null ? getResources().getIdentifier(_name, "string",getPackageName()) : 0;
        _name = _id != 0 ? getResources().getString(_id) : null;
        if( null != _name && _name.length() > 0){
            return _name;
        }
        return "<No Catalog Title>";
    }

    @Override
    protected void moveToNextActivity() {
        // Tape info and length are stored in the application object before the base class moves on
        // to the next activity.
        BaseApplication.getInstance().setTapeInfo(getTapeInfo());
        BaseApplication.getInstance().setTapeLength(getTapeLengthInMM());
        super.moveToNextActivity();
    }

    @Override
    protected boolean hasNextButton(){
        return true;
    }

    /**
     * Layout resource set as the content view in onCreate; it must contain the views and fragments
     * that initContent and initButtons look up.
     */
    abstract protected int getLayout();

    /**
     * Called from initButtons after every menu view is bound and before the menus are cleared.
     */
    abstract protected void initButtonBehavior();

    abstract protected TapeInfo getTapeInfo();

    abstract protected int getTapeLengthInMM();

    abstract protected void updateTapeSize();

    /**
     * Paired with movePreviewUp, which runs when the color fragment opens; resetAll calls this one
     * when editors are closed.
     */
    abstract protected void movePreviewDown();
    abstract protected void movePreviewUp();

    /**
     * Hook called after a tape color change or revert; it does nothing here.
     */
    protected void refreshView(){}

    protected void initContent(){
        mContentRegion = (RelativeLayout)findViewById(R.id.content_region);
    }

    /**
     * Runs after initContent because clearMenu at the end uses mContentRegion as well as
     * mFooterEdit bound here.
     */
    protected void initButtons(){
        mFooterEdit = (FooterEditCatalogFragment)getSupportFragmentManager().
                findFragmentById(R.id.footer_edit_catalog);
        mMenuEdit                = findViewById(R.id.menu_content_edit);
        mMenuSize                = findViewById(R.id.menu_content_size);
        mMenuDirection           = findViewById(R.id.menu_content_direction);
        mMenuEditFrame           = findViewById(R.id.menu_edit_frame);
        mMenuEditSign            = findViewById(R.id.menu_edit_sign);
        mMenuSizeLength          = findViewById(R.id.menu_size_lenght);
        mMenuSizeWidth           = findViewById(R.id.menu_size_width);
        mMenuDirectionHorizontal = findViewById(R.id.menu_direction_horizontal);
        mMenuDirectionVertical   = findViewById(R.id.menu_direction_vertical);
        mCheckVertical           = (ImageView)findViewById(R.id.image_checked_vertical);
        mCheckHorizontal         = (ImageView)findViewById(R.id.image_checked_horizontal);

        mShade = findViewById(R.id.shade);
        // Tapping the dimmed shade outside a menu closes the menu.
        mShade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMenu();
            }
        });

        initButtonBehavior();
        mShade.setVisibility(View.GONE);
        clearMenu();
    }

    /**
     * Resets the footer buttons, hides the three menus, restores the light background and hides
     * the shade, which makes isShowMenu return false.
     */
    public void clearMenu(){
        mFooterEdit.cleanStatus();
        mMenuEdit.setVisibility(View.GONE);
        mMenuSize.setVisibility(View.GONE);
        mMenuDirection.setVisibility(View.GONE);
        mContentRegion.setBackgroundColor(getResources().getColor(R.color.harrier_light_gray, null));
        mShade.setVisibility(View.GONE);
    }

    /**
     * Each show method makes at most one menu visible, darkens the content region and shows the
     * shade so a tap outside closes it.
     */
    public void showEditMenu(){
        mMenuEdit.setVisibility(View.VISIBLE);
        mMenuSize.setVisibility(View.GONE);
        mMenuDirection.setVisibility(View.GONE);
        mContentRegion.setBackgroundColor(getResources().getColor(R.color.harrier_dark_gray, null));
        mShade.setVisibility(View.VISIBLE);
    }

    public void showSizeMenu(){
        mMenuEdit.setVisibility(View.GONE);
        mMenuSize.setVisibility(View.VISIBLE);
        mMenuDirection.setVisibility(View.GONE);
        mContentRegion.setBackgroundColor(getResources().getColor(R.color.harrier_dark_gray, null));
        mShade.setVisibility(View.VISIBLE);
    }

    /**
     * Color has no menu of its own: all menus are hidden and the color fragment is opened instead.
     */
    public void showColorMenu(){
        mMenuEdit.setVisibility(View.GONE);
        mMenuSize.setVisibility(View.GONE);
        mMenuDirection.setVisibility(View.GONE);
        mContentRegion.setBackgroundColor(getResources().getColor(R.color.harrier_dark_gray, null));
        mShade.setVisibility(View.VISIBLE);

        requestChangeColor();
    }

    public void showDirectionMenu(){
        mMenuEdit.setVisibility(View.GONE);
        mMenuSize.setVisibility(View.GONE);
        mMenuDirection.setVisibility(View.VISIBLE);
        mContentRegion.setBackgroundColor(getResources().getColor(R.color.harrier_dark_gray, null));
        mShade.setVisibility(View.VISIBLE);
    }

    public boolean isShowMenu(){
        return mShade.getVisibility() == View.VISIBLE;
    }

    public float getWindowHeight(){
        return this.getWindow().getDecorView().getHeight();
    }

    /**
     * Header fragment height plus the preview container height, which is 0 unless a subclass
     * overrides it; a 120 px header gives 120.
     */
    public float getPopupMenuHeight(){
        HeaderNavigateFragment fragmentHeader = (HeaderNavigateFragment)getSupportFragmentManager().findFragmentById(R.id.header_navigate);
        float result = fragmentHeader.getView().getHeight();
        result += getPreviewContainerHeight();
        return result;
    }

    public float getPreviewContainerHeight(){
        return 0;
    }

    public boolean isSelectable(){
        return mSelectable;
    }

    /**
     * A template absent from AltMaps.TEMPLATE counts as available; one whose frame icon name
     * contains "_disable" does not. The sign and direction checks below use the same rule.
     */
    public boolean isAvailableOuterFrame() {
        Map<String, String> map = AltMaps.TEMPLATE.get(getTemplateName());

        return (map == null || !map.get("iconFrame").contains("_disable"));
    }

    public boolean isAvailableSign() {
        Map<String, String> map = AltMaps.TEMPLATE.get(getTemplateName());

        return (map == null || !map.get("iconSign").contains("_disable"));
    }

    public boolean isAvailableDirection() {
        Map<String, String> map = AltMaps.TEMPLATE.get(getTemplateName());

        return (map == null || !map.get("iconDirection").contains("_disable"));
    }

    /**
     * 現在のテンプレート名を返す
     *
     * @return テンプレートの名前
     */
    protected String getTemplateName() {
        // Prefers the application's file info and falls back to the catalog's current file only
        // when no file info is set.
        FileManager.FileInfo fileInfo = BaseApplication.getInstance().getFileInfo();
        return fileInfo != null ? fileInfo.templateName
                : BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().templateName;
    }


    //TapeWitdhChange
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * テープの幅を切替えるフラグメント呼び出し処理
     */
    protected void requestChangeTapeWidth() {
        // Does nothing if a width or length fragment is already open, so at most one of them is
        // shown at a time.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TapeWidthFragment.class.toString());
        if (fragment != null) {
            return;
        }
        if (getSupportFragmentManager().findFragmentByTag(TapeLengthFragment.class.toString()) != null) {
            return;
        }
        TapeWidthFragment dialog = new TapeWidthFragment();
        dialog.show(fm, dialog.getClass().toString());
    }

    /**
     * TapeWidthFragmentの結果を受け取る処理
     * <p>
     * 変更されたテープ幅情報を保存し、アクティビティのUIを更新する
     *
     * @param code テープ幅コード
     */
    public void setCurrentTapeWidthCode(int code) {
        // Code 0 is ignored; any other code is converted to millimetres and written to the catalog
        // file in HCL mode or to the file info otherwise.
        if (code != 0) {
            int mm = Utils.getTapeWidthMM(code);
            if( BaseApplication.getInstance().isHCL() ) {
              	BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().tapeWidthMM = mm;
            }
            else {
              	BaseApplication.getInstance().getFileInfo().tapeWidthMM = mm;
            }
            AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
            // AltTapeInfo is updated only when present, then the activity redraws the tape size.
            if (altTapeInfo != null) {
                altTapeInfo.setCurrentTapeWidth(mm);
            }
            updateTapeSize();
        }
    }
    //////////////////////////////////////////////////////////////////////////////

    //ColorChange
    ///////////////////////////////////////////////////////////
    /**
     * シールの色を切替えるフラグメント呼び出し処理
     */
    private void requestChangeColor() {
        // Returns early if the color fragment is already attached, which keeps a second tap from
        // adding it again.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TapeColorFragment.class.toString());
        if (fragment != null) {
            return;
        }
        TapeColorFragment dialog = new TapeColorFragment();

        dialog.setTransitionType(BaseEditFragment.TransitionType.Up);

        // The current color is saved before the fragment is added so that a later revert restores
        // the color shown before any change.
        mSavedColorLabel = BaseApplication.getInstance().getAltTapeInfo().getCurrentTapeColor();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added directly over the activity's content view instead of shown as a dialog.
        transaction.add(android.R.id.content,dialog,dialog.getClass().toString());
        transaction.commit();

        // Moves the preview up while the color fragment covers the lower part of the screen.
        movePreviewUp();
    }

    /**
     * テープの色を変更し、プレビューを更新する
     *
     * @param colorLabel 変更後のテープの色
     */
    @Override
    public void onChangeColor(String colorLabel) {
        // Applies the new color right away, before the fragment closes, so the preview shows each
        // choice as it is made.
        AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
        altTapeInfo.setCurrentTapeColor(colorLabel);
        refreshView();
    }

    @Override
    public void onRevertColor(){
        // Puts back the color saved when the fragment opened, discarding choices made since then.
        BaseApplication.getInstance().getAltTapeInfo().setCurrentTapeColor(mSavedColorLabel);
        refreshView();
    }

    protected boolean isEdited(){
        return mEdited;
    }

    public boolean isTextEdited() {
        return mTextEdited;
    }

    public void setEdited(boolean edited) {
        this.mEdited = edited;
    }

    public void setTextEdited(boolean textEdited) {
        this.mTextEdited = textEdited;
    }
}
