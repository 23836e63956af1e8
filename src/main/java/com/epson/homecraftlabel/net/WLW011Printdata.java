/*
 * Sends a print-data JSON body by POST to the printdata endpoint, on a new background thread
 * started by the constructor. The URL comes from getUrl, so it uses the base address current when
 * the thread runs. The POST goes through postEpsonConnection with its retries, and results reach
 * the callback on that thread rather than on the caller's.
 */
package com.epson.homecraftlabel.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WLW011Printdata extends EpsonURL {
    public static String API_METHOD = "api/v100/printdata";

    @Override
    public String getUrl(String s) {
        return super.getUrl(s);
    }

    /**
     * Constructing the object starts the request, and the constructor returns without waiting for
     * it.
     */
    public WLW011Printdata(final String reqBody, final INetResult resultCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reqUrl = getUrl(API_METHOD);

                try {
                    // A non-null connection means onSuccess has already been called, so here it is
                    // only closed.
                    HttpURLConnection conn = EpsonURL.postEpsonConnection(new URL(reqUrl), reqBody, resultCallback);
                    // postEpsonConnection returns null once it has reported an error
                    if (conn != null) conn.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (resultCallback != null) resultCallback.onError();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (resultCallback != null) resultCallback.onError();
                } catch (IOException e) {
                    // postConnection rethrows body-write and status-read failures without calling
                    // onError, so this handler is where they reach the callback.
                    e.printStackTrace();
                    if (resultCallback != null) resultCallback.onError();
                }
            }
        }).start();
    }
}
