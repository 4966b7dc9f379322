/*
 * Contract for a fragment that handles the hardware back press itself.
 */
package com.dalnevia.utils;

public interface HardwareBackFragment {
    void handleBack();
}
