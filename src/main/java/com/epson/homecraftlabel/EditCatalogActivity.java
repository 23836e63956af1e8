/*
 * Runs the label editing screen: it builds a TapePreviewController over the preview container and
 * fills it with tape renderers from an opened file, from a catalog template plist, or from the
 * tape info kept when returning from PreviewActivity. It then applies the tape width from
 * AltTapeInfo, the printer resolution and the margin choice. Edit requests from the preview
 * callback or the footer menus save the current state on the controller, add an editor fragment
 * and move the preview to the top. The listener methods called by those fragments then apply the
 * change or revert to the saved state. initContent must run before any other method that uses
 * mPreviewController, because each run creates a new controller.
 */
package com.epson.homecraftlabel;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.epson.homecraftlabel.catalog.CatalogInfo;
import com.epson.homecraftlabel.common.FileManager;
import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.PlistParser;
import com.epson.homecraftlabel.common.PrintSettingsManager;
import com.epson.homecraftlabel.common.TapeInfo;
import com.epson.homecraftlabel.draw.datasource.AssetBitmapProvider;
import com.epson.homecraftlabel.draw.renderer.RendererParser;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer;
import com.epson.homecraftlabel.edit.BaseEditFragment;
import com.epson.homecraftlabel.edit.OuterFrameFragment;
import com.epson.homecraftlabel.edit.SymbolFragment;
import com.epson.homecraftlabel.edit.TapeColorFragment;
import com.epson.homecraftlabel.edit.TapeLengthFragment;
import com.epson.homecraftlabel.edit.TapeWidthFragment;
import com.epson.homecraftlabel.edit.TextInputFragment;
import com.epson.homecraftlabel.model.DeviceInfo;
import com.epson.homecraftlabel.tape.AltTapeInfo;
import com.epson.homecraftlabel.tape.TapePreviewController;
import com.epson.homecraftlabel.util.AltMaps;
import com.epson.lwprint.sdk.LWPrintForApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The listener interfaces let the frame, symbol, color and text editor fragments report choices
 * back to this activity, which forwards them to the preview controller.
 */
public class EditCatalogActivity extends EditCatalogBaseActivity implements
        OuterFrameFragment.ChangeOuterFrameListener,
        SymbolFragment.ChangeSymbolListener,
        TapeColorFragment.ChangeColorListener,
        TextInputFragment.ChangeTextListener {

    /**
     * Receives taps on the tape preview. Text, image and frame requests open the matching editor;
     * selection changes, QR code requests and page scrolls are ignored here.
     */
    private TapePreviewController.Callback mPreviewCallback = new TapePreviewController.Callback() {

        @Override
        public void onChangeSelection(TapePreviewController controller) {
        }

        @Override
        public void onRequestEditText(TapePreviewController controller, String templateName) {
            // Clearing mSelectable stops further taps from being treated as selections while the
            // text editor is up. An already attached TextInputFragment, found by its class-name
            // tag, is shown again instead of adding a second one.
            mSelectable = false;
            // 再び文字選択の場合、Editモーダル　を再び出す
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TextInputFragment.class.toString());
            if (fragment != null) {
                // 一度複数文字選択をした場合　Editモーダルをもう一度出す処理
                TextInputFragment inputFragment = (TextInputFragment) fragment;
                inputFragment.showTextEdit();
            } else {
                requestChangeText();
            }
       }

        @Override
        public void onRequestEditImage(TapePreviewController controller) {
            requestChangeSymbol();
        }

        @Override
        public void onRequestEditQRCode(TapePreviewController controller, String templateName) {
        }

        @Override
        public void onRequestChangeFrame(TapePreviewController controller) {
            requestChangeOuterFrame();
        }

        @Override
        public void onScrollPage(TapePreviewController controller) {
        }
    };

    /**
     * The layout the TapePreviewController draws into; getPreviewContainerHeight reads its height.
     */
    private LinearLayout mPreviewContainer;
    /**
     * Moved between the top and the center of mContentRegion by movePreviewUp and movePreviewDown.
     */
    private FrameLayout mPreviewRoot;
    /**
     * Replaced with a new instance on every initContent, after the old instance's data has been
     * read out.
     */
    private TapePreviewController mPreviewController;
    /**
     * Copied from the controller after renderers load and written by setTapeLengthAuto(boolean);
     * isTapeLengthAuto() reads the controller, not this field.
     */
    private boolean mIsTapeLengthAuto = true;
    /**
     * True while the preview sits at the top for editing (movePreviewUp), false after
     * movePreviewDown.
     */
    private boolean mIsWireframeSelection = false;
    /**
     * Set by initButtonBehavior; each show*Menu method opens its menu only when its flag is true.
     */
    private boolean mEnableButtonEdit;
    private boolean mEnableButtonSize;
    private boolean mEnableButtonDirection;

    @Override
    protected void onResume(){
        // Content is reloaded only when coming back from PreviewActivity, so the renderers kept
        // there replace what is on screen.
        super.onResume();

        // Activity遷移時のにデータをFileInfoから取得する。
        // 保存データがある場合はそれを使う。
        if (BaseApplication.getInstance().getPreviousActivityClass().equals(PreviewActivity.class)) {
            initContent();
        }
    }

    @Override
    protected void initContent() {
        super.initContent();

        // A non-null FileInfo means a saved file was opened; its renderers are the first candidate
        // source.
        FileManager.FileInfo fileInfo = BaseApplication.getInstance().getFileInfo();

        List<TapeRenderer> rendererList = null;
        if (fileInfo != null) {
            rendererList = fileInfo.rendererList;
        }

        String selectedContentId = null;
        int currentIndex = -1;
        // On a re-init the old controller's renderers, selection, page index and auto-length flag
        // win over the file's, so edits made on this screen survive.
        if (mPreviewController != null){
            mPreviewController.setCallback(mPreviewCallback);
            rendererList = mPreviewController.getRendererList();
            selectedContentId = mPreviewController.getSelectedContentID();
            currentIndex = mPreviewController.getCurrentIndex();
            mIsTapeLengthAuto = mPreviewController.isTapeLengthAuto();

            // here the tape width might be different from the printer setting, so use the alt tape info
                AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
                if(altTapeInfo != null){
                Integer currentTapeWidth = altTapeInfo.getCurrentTapeWidth();
                    if(currentTapeWidth != null && currentTapeWidth > 0){
                int minWidth = mPreviewController.getMinimumTapeBreadthMM();
                // The alternative width is used only for a single layout or when it is at least
                // the layout's minimum breadth; for example, minimum 12 and current 9 in a multi
                // layout leaves the breadth unchanged.
                if(mPreviewController.isSingleLayout() || currentTapeWidth >= minWidth ) {
                    if(currentTapeWidth > 0) {
                        mPreviewController.setTapeBreadthMM(currentTapeWidth);
                    }
                }
            }
        }
        }

        mPreviewRoot = findViewById(R.id.layout_preview_root);
        mPreviewContainer = findViewById(R.id.layout_preview_container);
        // A fresh controller is built over the container; anything needed from the old one was
        // captured above.
        mPreviewController = new TapePreviewController(mPreviewContainer);
        mPreviewController.setCallback(mPreviewCallback);
        // rendererList stays null when neither a file nor an earlier controller supplied
        // renderers, as on a first open from the catalog.
        if (null != rendererList) {
            // update
            mPreviewController.setTapeRendererList(rendererList);
            // The page index is restored before the selection, because setSelectedContentID takes
            // that index.
            mPreviewController.setCurrentIndex(currentIndex);
            mPreviewController.setSelectedContentID(selectedContentId, currentIndex);
            mIsTapeLengthAuto = mPreviewController.isTapeLengthAuto();

            // here the tape width might be different from the printer setting, so use the alt tape info
            AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
            if(altTapeInfo != null){
                Integer currentTapeWidth = altTapeInfo.getCurrentTapeWidth();
                if(currentTapeWidth != null && currentTapeWidth > 0){
                    int minWidth = mPreviewController.getMinimumTapeBreadthMM();
                    if(mPreviewController.isSingleLayout() || currentTapeWidth >= minWidth ) {
                        if(currentTapeWidth > 0) {
                            mPreviewController.setTapeBreadthMM(currentTapeWidth);
                        }
                    }
                }
            }

        }

        // Syncs the alternative width with the tape loaded in the printer. This happens only when
        // the printer's width is in the supported list, the previous screen was not
        // PreviewActivity, and isHa1 is false. For example, supported [12, 18, 24] with a printer
        // reporting 18 sets 18; a report of 6 changes nothing.
        AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
        if (altTapeInfo != null) {
            List<Integer> supportedTapeWidths = altTapeInfo.getSupportedTapeWidths();
            // here the tape width might be different from the printer setting, so use the printer information
            DeviceInfo currentDeviceInfo = BaseApplication.getInstance().getCurrentDeviceInfo();
            if (currentDeviceInfo != null) {
                Integer currentTapeWidthMM = currentDeviceInfo.getCurrentTapeWidthMM();
                    if (supportedTapeWidths != null && supportedTapeWidths.contains(currentTapeWidthMM)
                            && !BaseApplication.getInstance().getPreviousActivityClass().equals(PreviewActivity.class)) {
                    if (!BaseApplication.getInstance().isHa1()) {
                        altTapeInfo.setCurrentTapeWidth(currentTapeWidthMM);
                    }
                }
            }
        }

        // With an open file, openDocument gets rendererList, which may be the old controller's
        // list. Otherwise the current catalog entry's plist path is parsed by
        // renderPreviewDisplay.
        if (null != fileInfo) {
            // from makerhome file opened
            openDocument(rendererList);
        } else {
            // from template catalog
            CatalogInfo catalogInfo = BaseApplication.getInstance().getCatalogInfo();
            if (catalogInfo != null) {
                FileReadInfo fileReadInfo = catalogInfo.getCurrentFileReadInfo();
                String[] renderPlist = new String[]{
                        (fileReadInfo != null) ? fileReadInfo.filePath : "",
                };
                renderPreviewDisplay(renderPlist);
            }
        }

        // Runs last so that a width changed in the sync step above reaches the new controller.
        updateTapeSize();
    }

    /**
     * An open file's integer layoutKind is checked first. Without a file, the catalog's current
     * FileReadInfo decides, and that branch expects both the catalog info and its read info to be
     * non-null.
     */
    private boolean isLayoutKindSplitLayout() {
        boolean result = false;

        FileManager.FileInfo fileInfo = BaseApplication.getInstance().getFileInfo();
        if (fileInfo != null) {
            int layoutKind = fileInfo.layoutKind;
            if (layoutKind == FileReadInfo.LAYOUTKIND_SPLIT_LAYOUT) {
                result = true;
            }
        }
        else {
            CatalogInfo catalogInfo = BaseApplication.getInstance().getCatalogInfo();
            FileReadInfo fileReadInfo = catalogInfo.getCurrentFileReadInfo();
            if (fileReadInfo.layoutKind == FileReadInfo.LayoutKind.SplitLayout) {
                result = true;
            }
        }

        return result;
    }

    /**
     * True only for the "Cables" and "Cables2" templates. The name comes from the open file, or
     * else from the current catalog entry, and must be non-null.
     */
    public boolean isDuplicateTextTemplate() {
        String templateName = "";

        FileManager.FileInfo fileInfo = BaseApplication.getInstance().getFileInfo();
        if (fileInfo != null) {
            templateName = fileInfo.templateName;
        } else {
            CatalogInfo catalogInfo = BaseApplication.getInstance().getCatalogInfo();
            templateName = catalogInfo.getCurrentFileReadInfo().templateName;
        }
        return (templateName.equals("Cables") || templateName.equals("Cables2"));
    }

    /**
     * Each sync entry is a comma-separated group of content IDs, and the group containing
     * contentID is returned. For example, ["a,b", "c,d"] with "d" gives [c, d]. If several groups
     * match, the last one wins. The result is null when none match or either input is null, and
     * the list from Arrays.asList cannot grow.
     */
    public List<String> duplicateContentID(String contentID ) {
        AltTapeInfo info = BaseApplication.getInstance().getAltTapeInfo();
        List<String> syncContentID = info.getSyncContentID();
        List<String> syncList = null;
        if (contentID !=null && syncContentID != null) {
            for (String syncID : syncContentID) {
                List<String> sync = Arrays.asList(syncID.split(","));
                if (sync.contains(contentID)) {
                    syncList = sync;
                }
            }
        }
        return syncList;
    }

    protected void initButtonBehavior() {

        // Edit is enabled when either the outer frame or the sign editor is available, Size when
        // either length or width can change, and Direction by its own check.
        boolean isEnableOuterFrame = isAvailableOuterFrame();
        boolean isEnableSymbol = isAvailableSign();
        boolean isEnableSign = isEnableOuterFrame ||
                isEnableSymbol;

        mEnableButtonEdit = isEnableSign;
        mEnableButtonDirection = isAvailableDirection();

        String templateName = getTemplateName();

        boolean isEnableSizeLength;
        // AltMaps.TEMPLATE is keyed by template name. Length editing is disabled when the entry's
        // "iconTapelength" value contains "_disable"; a template with no entry keeps it enabled,
        // and an entry is expected to have that key.
        Map<String, String> alttape = AltMaps.TEMPLATE.get(templateName);
        if (null != alttape) {
            if (alttape.get("iconTapelength").contains("_disable")) {
                isEnableSizeLength = false;
            }
            else {
                isEnableSizeLength = true;
            }
        }
        else {
            isEnableSizeLength = true;
        }

        boolean isEnableSizeWidth;
        AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
        if (altTapeInfo != null) {
            List<Integer> widths = altTapeInfo.getSupportedTapeWidths();
            // Width is editable when no list is given or at least two widths exist. Without
            // AltTapeInfo, only the three named templates disable it.
            isEnableSizeWidth = widths == null || widths.size() >= 2;
        }
        else {
            isEnableSizeWidth = !(templateName.equals("Cables") || templateName.equals("Cables2") || templateName.equals("RibbonBrooch"));
        }

        mEnableButtonSize = isEnableSizeLength || isEnableSizeWidth;

        float dp = getResources().getDisplayMetrics().density;

        if (mEnableButtonEdit) {
            mFooterEdit.enableEditButton(true);
        } else {
            mFooterEdit.enableEditButton(false);
        }

        ViewGroup.LayoutParams params = mMenuEdit.getLayoutParams();
        // Menu height starts at 2 units of the truncated density, grows by 48dp per visible row,
        // and by 1dp for the separator. For example, at density 2.625 with both edit rows: 4 + 126
        // + 126 + 2.625, and the compound assignments truncate this to 258 px.
        params.height = (int) dp * 2;

        if (isEnableOuterFrame) {
            mMenuEditFrame.setVisibility(View.VISIBLE);
            mMenuEditFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestChangeOuterFrame();
                }
            });
            params.height += 48.0f * dp;
        } else {
            mMenuEditFrame.setVisibility(View.GONE);
        }

        if (isEnableSymbol) {
            mMenuEditSign.setVisibility(View.VISIBLE);
            mMenuEditSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestChangeSymbol();
                }
            });
            params.height += 48.0f * dp;
        } else {
            mMenuEditSign.setVisibility(View.GONE);
        }

        if (isEnableOuterFrame && isEnableSymbol) {
            View separater = findViewById(R.id.menu_edit_separater);
            separater.setVisibility(View.VISIBLE);
            params.height += 1.0f * dp;
        } else {
            View separater = findViewById(R.id.menu_edit_separater);
            separater.setVisibility(View.GONE);
        }
        mMenuEdit.setLayoutParams(params);

        if (mEnableButtonSize) {
            mFooterEdit.enableSizeButton(true);
        } else {
            mFooterEdit.enableSizeButton(false);
        }

        params = mMenuSize.getLayoutParams();
        params.height = (int) dp * 2;

        // The length branch makes the separator visible, but the check after the width branch sets
        // it again, so it stays visible only when both rows show.
        if (isEnableSizeLength) {
            View separater = findViewById(R.id.menu_size_separater);
            mMenuSizeLength.setVisibility(View.VISIBLE);
            mMenuSizeLength.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearMenu();
                    requestChangeTapeLength();
                }
            });
            separater.setVisibility(View.VISIBLE);
            params.height += 48.0f * dp;
        } else {
            mMenuSizeLength.setVisibility(View.GONE);
        }

        if (isEnableSizeWidth) {
            mMenuSizeWidth.setVisibility(View.VISIBLE);
            mMenuSizeWidth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearMenu();
                    requestChangeTapeWidth();
                }
            });
            params.height += 48.0f * dp;
        } else {
            mMenuSizeWidth.setVisibility(View.GONE);
        }

        if (isEnableSizeLength && isEnableSizeWidth) {
            View separater = findViewById(R.id.menu_size_separater);
            separater.setVisibility(View.VISIBLE);
            params.height += 1.0f * dp;
        } else {
            View separater = findViewById(R.id.menu_size_separater);
            separater.setVisibility(View.GONE);
        }

        mMenuSize.setLayoutParams(params);

        params = mMenuDirection.getLayoutParams();
        params.height = (int) dp * 2;

        // Both orientation rows are always added here (2 × 48dp plus the separator). Each handler
        // sets landscape on the controller and moves the checkmark.
        if (mEnableButtonDirection) {
            mFooterEdit.enableDirectionButton(true);
            mMenuDirectionHorizontal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPreviewController.setLandscape(true);
                    mCheckHorizontal.setVisibility(View.VISIBLE);
                    mCheckVertical.setVisibility(View.GONE);
                }
            });
            params.height += 48.0f * dp;
            mMenuDirectionVertical.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPreviewController.setLandscape(false);
                    mCheckVertical.setVisibility(View.VISIBLE);
                    mCheckHorizontal.setVisibility(View.GONE);
                }
            });
            params.height += 48.0f * dp;

            View separater = findViewById(R.id.menu_direction_separater);
            separater.setVisibility(View.VISIBLE);
            params.height += 1.0f * dp;
        } else {
            mFooterEdit.enableDirectionButton(false);
        }
        mMenuDirection.setLayoutParams(params);

    }

    /**
     * Pushes the alternative width to the controller when it is positive; a null or zero width
     * leaves the breadth as it is. Unlike initContent, no minimum-width check is made here.
     */
    protected void updateTapeSize() {
        AltTapeInfo info = BaseApplication.getInstance().getAltTapeInfo();
        if (info != null) {
            Integer currentTapeWidth = info.getCurrentTapeWidth();
            if (currentTapeWidth != null && currentTapeWidth > 0) {
                mPreviewController.setTapeBreadthMM(currentTapeWidth);
            }
        }
    }

    public void showEditMenu() {
        // The three menus are mutually exclusive. Opening one darkens the content region and shows
        // the shade; a disabled menu does nothing.
        if (mEnableButtonEdit) {
            mMenuEdit.setVisibility(View.VISIBLE);
            mMenuSize.setVisibility(View.GONE);
            mMenuDirection.setVisibility(View.GONE);
            mContentRegion.setBackgroundColor(getResources().getColor(R.color.harrier_dark_gray, null));
            mShade.setVisibility(View.VISIBLE);
        }
    }

    public void showSizeMenu() {
        if (mEnableButtonSize) {
            mMenuEdit.setVisibility(View.GONE);
            mMenuSize.setVisibility(View.VISIBLE);
            mMenuDirection.setVisibility(View.GONE);
            mContentRegion.setBackgroundColor(getResources().getColor(R.color.harrier_dark_gray, null));
            mShade.setVisibility(View.VISIBLE);
        }
    }

    public void showDirectionMenu() {
        if (mEnableButtonDirection) {
            mMenuEdit.setVisibility(View.GONE);
            mMenuSize.setVisibility(View.GONE);
            mMenuDirection.setVisibility(View.VISIBLE);
            mContentRegion.setBackgroundColor(getResources().getColor(R.color.harrier_dark_gray, null));
            mShade.setVisibility(View.VISIBLE);
            // The checkmark is set from the controller's current orientation each time the menu
            // opens.
            if (mPreviewController.isLandscape()) {
                mCheckHorizontal.setVisibility(View.VISIBLE);
                mCheckVertical.setVisibility(View.GONE);
            }
            else {
                mCheckVertical.setVisibility(View.VISIBLE);
                mCheckHorizontal.setVisibility(View.GONE);
            }
        }
    }

    public float getPreviewContainerHeight() {
        // Returns 0 before initContent has located the container.
        return (mPreviewContainer == null) ? 0.0f : mPreviewContainer.getHeight();
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_edit_catalog;
    }

    public void resetAll() {
        super.resetAll();
        // After the base reset, the preview is redrawn from the controller's current state.
        mPreviewController.updateView();
    }

    private void requestChangeOuterFrame() {
        // Nothing opens while an outer frame or symbol editor is attached (tags are the class
        // strings). The current frame images and paths are handed to the fragment, and the bitmap
        // provider is saved so a revert can restore it.
        if (getSupportFragmentManager().findFragmentByTag(OuterFrameFragment.class.toString()) == null &&
                getSupportFragmentManager().findFragmentByTag(SymbolFragment.class.toString()) == null) {
            OuterFrameFragment outerFrameFragment = new OuterFrameFragment();
            outerFrameFragment.setTransitionType(BaseEditFragment.TransitionType.Up);
            outerFrameFragment.setSelectedBitmapDataList(mPreviewController.getOuterFrameImagesData());
            outerFrameFragment.setOuterFrameImagePaths(mPreviewController.getOuterFrameImagePaths());
            mPreviewController.saveOuterFrameBitmapProvider();
            mPreviewController.setSelectOuterBorderRenderer();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, outerFrameFragment, outerFrameFragment.getClass().toString());
            ft.commit();
            movePreviewUp();
        }
    }

    public void onChangeOuterFrame(String localImageStorePathForX, String localImageStorePathForY, String localImageStorePathForXY) {
        // All three paths are needed for a change; if any is null, the saved frame is restored.
        // With AutoFit text, the size goes to Large, the length is pinned to its previous value,
        // and AutoFit is applied again so the text refits within the same length.
        if (localImageStorePathForX != null &&  localImageStorePathForY != null && localImageStorePathForXY != null) {
            mPreviewController.applyOuterFrameImages(localImageStorePathForX, localImageStorePathForY, localImageStorePathForXY);

            // AutoFitの場合はテープ長を保ったままAutoFitを適用し直す
            if (mPreviewController.getTextSize() == TextRenderer.TextSize.AutoFit) {
                float lengthMM = mPreviewController.getTapeLengthMM();
                mPreviewController.applyTextFontSize(TextRenderer.TextSize.Large);
                mPreviewController.setTapeLengthAuto();
                mPreviewController.setTapeLengthMM(lengthMM);
                mPreviewController.applyTextFontSize(TextRenderer.TextSize.AutoFit);
            }
        }
        else  {
            mPreviewController.revertOuterFrameBitmapProvider();
        }
    }

    public void onRevertOuterFrame() {
        // Restores the provider saved by requestChangeOuterFrame.
        mPreviewController.revertOuterFrameBitmapProvider();
    }

    private void requestChangeSymbol() {
        // Uses the same guard as requestChangeOuterFrame, so the symbol and frame editors never
        // stack.
        if (getSupportFragmentManager().findFragmentByTag(SymbolFragment.class.toString()) == null &&
                getSupportFragmentManager().findFragmentByTag(OuterFrameFragment.class.toString()) == null) {
            SymbolFragment symbolFragment = new SymbolFragment();
            symbolFragment.setTransitionType(BaseEditFragment.TransitionType.Up);
            mPreviewController.saveBitmapProvider();
            mPreviewController.setSelectSymbolRenderer();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, symbolFragment, symbolFragment.getClass().toString());
            ft.commit();
            movePreviewUp();
        }
    }

    public void onChangeSymbol(String path) {
        // The symbol is loaded from the given asset path, and the binarize setting is reset to
        // (null, 0) for the new image; onRevertSymbol resets it the same way.
        AssetBitmapProvider provider = new AssetBitmapProvider(getAssets(), path);
        mPreviewController.applyBitmapProvider(provider);
        mPreviewController.applyBinarizeSetting(null, 0);
    }

    public void onRevertSymbol() {
        mPreviewController.revertBitmapProvider();
        mPreviewController.applyBinarizeSetting(null, 0);
    }

    protected void refreshView() {
        mPreviewController.updateView();
    }

    private void requestChangeText() {
        // No duplicate check is made here; onRequestEditText checks for an attached fragment
        // first. Text, alignment and font are all saved so onRevertText can restore all three.
        TextInputFragment textInputFragment = new TextInputFragment();
        textInputFragment.setInitialText(mPreviewController.getText());
        textInputFragment.setTransitionType(BaseEditFragment.TransitionType.Up);
        mPreviewController.saveText();
        mPreviewController.saveTextAlign();
        mPreviewController.saveTextFont();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.content, textInputFragment, textInputFragment.getClass().toString());
        ft.commit();
        movePreviewUp();
    }

    public Typeface getTypeface() {
        return mPreviewController.getTypeface();
    }

    public String getFontName() {
        return mPreviewController.getFontName();
    }

    public Paint.Align getTextAlign() {
        return mPreviewController.getTextAlign();
    }

    public TextRenderer.TextSize getTextSize() {
        return mPreviewController.getTextSize();
    }

    public void onChangeText(String text) {
        mPreviewController.applyText(text);
        // The width is re-applied after the text changes.
        updateTapeSize();
    }

    public void onChangeFontName(String fontName) {
        mPreviewController.applyTextFontName(fontName);
    }

    public void onChangeTextAlign(Paint.Align align) {
        mPreviewController.applyTextAlign(align);
    }

    public void onChangeTextSize(TextRenderer.TextSize textSize) {
        // The size is applied directly for AutoFit, for an automatic length, or for a multi
        // layout. Otherwise a single layout's fixed length is kept: switch to automatic, apply the
        // size, then restore the length truncated to whole millimetres (52.7 becomes 52).
        if (textSize == TextRenderer.TextSize.AutoFit || mPreviewController.isTapeLengthAuto() || !mPreviewController.isSingleLayout()) {
            mPreviewController.applyTextFontSize(textSize);
        }
        else {
            float lengthMM = mPreviewController.getTapeLengthMM();
            mPreviewController.setTapeLengthAuto();
            mPreviewController.applyTextFontSize(textSize);
            mPreviewController.setTapeLengthMM((int)lengthMM);
        }
    }

    public void onChangeTextFont(String fontName, int textSizeIndex, boolean isRotate,boolean isDoubleColmn) {
        // textSizeIndex is an ordinal into TextSize.values(); an index outside the enum throws
        // ArrayIndexOutOfBoundsException.
        TextRenderer.TextSize textSize = TextRenderer.TextSize.values()[textSizeIndex];
        mPreviewController.applyTextFont(fontName, textSize, isRotate, isDoubleColmn);
    }

    public void onRevertText() {
        // Restores the three values saved in requestChangeText.
        mPreviewController.revertText();
        mPreviewController.revertTextAlign();
        mPreviewController.revertTextFont();
    }

    protected void movePreviewUp() {
        // The preview root is removed and added again with new RelativeLayout rules so it docks at
        // the top at the fixed preview height. It is then marked as editing, and tape selection is
        // turned off.
        mContentRegion.removeView(mPreviewRoot);

        int previewHeight = (int) getResources().getDimension(R.dimen.preview_item_height);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                previewHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mIsWireframeSelection = true;
        mContentRegion.addView(mPreviewRoot, params);
        mContentRegion.setBackgroundColor(getResources().getColor(R.color.harrier_dark_gray, null));
        mPreviewController.getCurrentPreviewView().setEditing(true);
        mSelectable = false;
    }

    protected void movePreviewDown() {
        // Reverses movePreviewUp: centers the preview, restores the light background, ends editing
        // mode and makes the tape selectable again.
        mContentRegion.removeView(mPreviewRoot);

        int previewHeight = (int) getResources().getDimension(R.dimen.preview_item_height);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                previewHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIsWireframeSelection = false;
        mContentRegion.addView(mPreviewRoot, params);
        mContentRegion.setBackgroundColor(getResources().getColor(R.color.harrier_light_gray, null));
        mPreviewController.getCurrentPreviewView().setEditing(false);
        mSelectable = true;
    }

    public boolean isTapeViewSelectable() {
        return mSelectable;
    }

    public boolean isWireframeSelection() {
        return mIsWireframeSelection;
    }

    private void requestChangeTapeLength() {
        // Nothing opens while either the width or the length dialog is showing, so only one size
        // dialog is up at a time.
        if (getSupportFragmentManager().findFragmentByTag(TapeWidthFragment.class.toString()) != null ||
                getSupportFragmentManager().findFragmentByTag(TapeLengthFragment.class.toString()) != null) {
            return;
        }
        TapeLengthFragment fragment = new TapeLengthFragment();
        fragment.show(getSupportFragmentManager(), fragment.getClass().toString());
    }

    public boolean isTapeLengthAuto() {
        return mPreviewController.isTapeLengthAuto();
    }

    public void setTapeLengthAuto(boolean isAuto) {
        mIsTapeLengthAuto = isAuto;
    }

    public int getTapeLengthInMM() {
        // Rounds the controller's float length to the nearest millimetre; for example, 52.5
        // becomes 53.
        return Math.round(mPreviewController.getTapeLengthMM());
    }

    public void setTapeLengthInMM(float lengthMM) {
        // Lengths outside 10–500 mm inclusive are ignored. With AutoFit, text is set to Large, the
        // length fixed, and AutoFit applied again. Either way the length is then set, and the
        // current breadth is passed back to the controller.
        if (lengthMM >= 10.0f && lengthMM <= 500.0f) { //テープ長10mm〜500mmに限る
            if (mPreviewController.getTextSize() == TextRenderer.TextSize.AutoFit) {
                mPreviewController.applyTextFontSize(TextRenderer.TextSize.Large);
                mPreviewController.setTapeLengthAuto();
                mPreviewController.setTapeLengthMM(lengthMM);
                mPreviewController.applyTextFontSize(TextRenderer.TextSize.AutoFit);
            } else {
                mPreviewController.setTapeLengthAuto();
            }
            mPreviewController.setTapeLengthMM(lengthMM);
            mPreviewController.setTapeBreadthMM(mPreviewController.getTapeBreadthMM());
        }
    }

    //テープ長更新用のメソッド
    public void setTapeLengthAuto() {
        // AutoFit text is switched to Large before the length returns to automatic; other sizes
        // are kept. The width is then re-applied.
        TextRenderer.TextSize textSize = mPreviewController.getTextSize();
        if(textSize != null) {
            if(textSize == TextRenderer.TextSize.AutoFit) {
                mPreviewController.applyTextFontSize(TextRenderer.TextSize.Large);
            }
        }
        mPreviewController.setTapeLengthAuto();
        updateTapeSize();
    }

    protected void renderPreviewDisplay(String[] renderPlist) {

        List<TapeRenderer> rendererList = new ArrayList<>();

        // Each path is opened from assets and parsed as a plist, and only a Map root is used. When
        // returning from PreviewActivity, the stored tape info renderers are added instead of the
        // parsed ones. An IOException is logged and that path skipped, and an empty result leaves
        // the preview as it is.
        for (String path : renderPlist) {
            try {
                Object object  = PlistParser.parse(getAssets().open(path), true);
                if (object instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String,Object>)object;
                    // create renderer
                    RendererParser parser = getRendererParser();
                    if (BaseApplication.getInstance().getPreviousActivityClass().equals(PreviewActivity.class)) {
                        rendererList.addAll(BaseApplication.getInstance().getTapeInfo().getRendererList());
                    } else {
                        rendererList.addAll(parser.parseMap(map));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (rendererList.size() == 0) {
            return;
        } else  {
            openDocument(rendererList);
        }
    }

    private RendererParser getRendererParser() {
        // The parser gets the application's font list and the cache directory before parsing.
        RendererParser parser = new RendererParser();
        parser.setFontList(BaseApplication.getInstance().getFontList());
        parser.setCacheDirectory(getCacheDir());
        return parser;
    }

    public void openDocument(List<TapeRenderer> rendererList) {
        // Null or empty lists are ignored. Each renderer with a zero area breadth gets the
        // alternative width, raised to its own minimum; for example, minimum 12 and width 9 gives
        // 12. The controller's breadth changes only when the width is positive and at least the
        // layout minimum.
        if(rendererList != null && rendererList.size() > 0) {
            mPreviewController.setTapeRendererList(rendererList);

            mIsTapeLengthAuto = mPreviewController.isTapeLengthAuto();

            // here the tape width might not be one of the WYSIWYG sizes, so use the alt tape info
            AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
            if(altTapeInfo != null) {
                Integer currentTapeWidth = altTapeInfo.getCurrentTapeWidth();
                if(currentTapeWidth != null){
                    int minWidth = mPreviewController.getMinimumTapeBreadthMM();
                    for(TapeRenderer renderer : rendererList){
                        if (renderer.getAreaBreadth() == 0) {
                            float minRenderBreadth = renderer.getMinimumBreadthMM();
                            if(currentTapeWidth < minRenderBreadth) {
                                renderer.setAreaBreadthMM(minRenderBreadth);
                            }else {
                                renderer.setAreaBreadthMM(currentTapeWidth);
                            }
                        }
                    }
                    if(currentTapeWidth >= minWidth ) {
                        if(currentTapeWidth > 0) {
                            mPreviewController.setTapeBreadthMM(currentTapeWidth);
                        }
                    }
                }
            }

            LWPrintForApp lwPrintForApp = BaseApplication.getInstance().getLWPrintForApp();
            // The printer's resolution is used only when a model name is reported; otherwise 180
            // is used.
            if (lwPrintForApp != null) {
                if (!TextUtils.isEmpty(lwPrintForApp.getModelName())) {
                    mPreviewController.setResolution(lwPrintForApp.getResolution());
                } else {
                    mPreviewController.setResolution(180);
                }
            } else {
                mPreviewController.setResolution(180);
            }

            PrintSettingsManager printSettingsMgr = BaseApplication.getInstance().getPrintSettingManager();
            // The margin choice in AltTapeInfo sets both the print settings, when available, and
            // the preview margins; without AltTapeInfo, normal margins are used.
            if (altTapeInfo != null && altTapeInfo.isCurrentMarginMinimum()) {
                if (printSettingsMgr!=null) {
                    printSettingsMgr.setMargin(PrintSettingsManager.Margin.Minimum);
                }
                mPreviewController.setMarginsMinimum(true);
            } else {
                if (printSettingsMgr!=null) {
                    printSettingsMgr.setMargin(PrintSettingsManager.Margin.Normal);
                }
                mPreviewController.setMarginsMinimum(false);
            }
        }
    }

    protected TapeInfo getTapeInfo() {
        // Builds a new snapshot of the controller's renderers and page index, plus the category
        // and template names.
        String category = getCurrentCategoryName();
        String template = getTemplateName();
        return new TapeInfo(this.mPreviewController.getRendererList(), mPreviewController.getCurrentIndex(), category, template);
    }

}
