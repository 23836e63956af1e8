// Stand-in for the label printer SDK's LWPrintDraw: the app draws each page (1-based) of a print job
// through it; LWPrintForApp.doPrint calls these in order.
package com.epson.lwprint.sdk;

import android.graphics.Canvas;

public abstract class LWPrintDraw {

    public void beginJob() {
    }

    public void beginPage(int pageIndex) {
    }

    public void endPage() {
    }

    public void endJob() {
    }

    public abstract int getNumberOfPages();

    public abstract int getContentWidthForPage(int pageIndex);

    public abstract int getContentHeightForPage(int pageIndex);

    public abstract int getContentMarginForPage(int pageIndex);

    public abstract void drawContent(Canvas canvas, int pageIndex);
}
