/*
 * Callback contract that lets a fragment answer a back press with a boolean result.
 */
package com.epson.homecraftlabel;

public interface FragmentBackListener {
    boolean onBackPressed();
}
