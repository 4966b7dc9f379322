// Stand-in for the OneTrust native SDK (com.onetrust.cmp:native-sdk): why a consent view was shown,
// passed to OTEventListener.onShowBanner.
package com.onetrust.otpublishers.headless.Public.OTUIDisplayReason;

public class OTUIDisplayReason {

    private final int responseCode;
    private final String responseMessage;

    public OTUIDisplayReason(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    @Override
    public String toString() {
        return responseCode + ": " + responseMessage;
    }
}
