/*
 * Lists the templates of the current catalog and, when one is tapped, prepares the shared tape
 * settings and opens an edit screen. onCreate builds the list, picks the back screen depending on
 * whether a sub-category exists, and records the category name for print logging. The click
 * handler stores the chosen position in the shared catalog info, adjusts tape colour and width,
 * and chooses the editor by layout kind.
 */
package com.epson.homecraftlabel;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.FileReadManager;
import com.epson.homecraftlabel.common.status.CatalogImageFileHelper;
import com.epson.homecraftlabel.tape.AltTapeInfo;
import com.epson.homecraftlabel.util.AltMaps;

/**
 * This activity is the select catalog activity.
 */
public class SelectCatalogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup content.
        setContentView(R.layout.layout_select_catalog);

        // Init content.
        initContent();

        // Set Back Activity
        if (BaseApplication.getInstance().hasSubCategory() == true) {
            this.setBackActivity(SubCategoryActivity.class);
        } else {
            this.setBackActivity(TopCategoryActivity.class);
        }
        // Set Next Activity (will change when Catalog selected)
        this.setNextActivity(EditCatalogActivity.class);
        String sLogId = "Unknown";
        BaseApplication.setPrintLog("category", "");
        // The header title is looked up as a string resource name. getIdentifier returns 0 when
        // nothing matches, and the category log then stays empty.
        int iIndex = getResources().getIdentifier(getHeaderTitle(), "string", BaseApplication.getInstance().getPackageName());
        if (iIndex != 0) {
            sLogId = getString(iIndex);
            BaseApplication.setPrintLog("category", sLogId);
        }
    }

    // Header title.
    @Override
    public String getHeaderTitle() {
        String headerTitle = getCurrentCategoryName();
        if ((headerTitle != null) && (headerTitle.length() > 0)) {
            return headerTitle;
        }

        // Fallback title used when there is no current category name.
        return "<Select Template>";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both calls run each time the screen returns to the foreground, not only on first
        // creation.
        BaseApplication.getInstance().resetFileInfo();
        BaseApplication.getInstance().doFetchStatus();
    }


    // Initialize content.
    private void initContent() {
        ListView lv = (ListView) this.findViewById(R.id.content_region);

        // Set Catalog Info to Adapter to fill data correctly.
        if (BaseApplication.getInstance().getCatalogInfo() == null) {
            // Without catalog info the activity finishes and the list is left unset; onCreate
            // still continues after this returns.
            this.finish();
            return;
        }

        // Init the adapter.
        final FileReadManager frm = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadManager();
        CatalogAdapter adapter = new CatalogAdapter(this, frm);
        lv.setAdapter(adapter);
        final SelectCatalogActivity self = this;
        // Setup event handler.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseApplication.getInstance().getCatalogInfo().setCurrentFileReadInfo(position);
                FileReadInfo fileReadInfo = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo();

                AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
                // テンプレートから進んだ場合はテープの色をリセットする
                altTapeInfo.resetTapeColor();
                // Dot-by-dot templates take their width from the current tape info, and their
                // image path is rebuilt for that width. Other kinds impose their own stored width
                // on the tape info.
                if (fileReadInfo.layoutKind == FileReadInfo.LayoutKind.DotByDot) {
                    // Keep the current tape width only for printer status code 1
                    if (BaseApplication.getInstance().getAppPrinterStatusCode() != 1) {
                        altTapeInfo.resetTapeWidth();
                    }
                    fileReadInfo.tapeWidthMM = altTapeInfo.getCurrentTapeWidth();
                    CatalogImageFileHelper catalogImageFileHelper = new CatalogImageFileHelper(fileReadInfo.bitmapFilePath);
                    catalogImageFileHelper.setTapeWidth(Integer.toString(fileReadInfo.tapeWidthMM));
                    fileReadInfo.bitmapFilePath = catalogImageFileHelper.buildImageFilePath();
                } else {
                    altTapeInfo.setCurrentTapeWidth(fileReadInfo.tapeWidthMM);
                }


                // Coming-soon templates do not navigate, but the tape changes above have already
                // been applied.
                if (AltMaps.COMING_SOON.contains(fileReadInfo.templateName)) {
                    return;
                }
                // Dot-by-dot and initial-mark templates open the image editor; every other kind
                // opens the catalog editor.
                switch(fileReadInfo.layoutKind)
                {
                    case DotByDot:
                    case InitialMark:
                        SelectCatalogActivity.this.setNextActivity(EditImageCatalogActivity.class);
                        break;
                    default:
                        SelectCatalogActivity.this.setNextActivity(EditCatalogActivity.class);
                        break;
                }
               ((BaseActivity)self).moveToNextActivity();
            }
        });
        // テンプレートの選択状態復元
        lv.setSelection(BaseApplication.getInstance().getTemplatePosition());
    }
}
