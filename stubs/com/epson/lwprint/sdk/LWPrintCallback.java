// Stand-in for the label printer SDK's job callback; phase 4 means the operation completed.
package com.epson.lwprint.sdk;

public interface LWPrintCallback {

    void onChangePrintOperationPhase(LWPrint lwPrint, int phase);

    void onChangeTapeFeedOperationPhase(LWPrint lwPrint, int phase);

    void onSuspendPrintOperation(LWPrint lwPrint, int reason, int statusCode);

    void onAbortPrintOperation(LWPrint lwPrint, int reason, int statusCode);

    void onAbortTapeFeedOperation(LWPrint lwPrint, int reason, int statusCode);
}
