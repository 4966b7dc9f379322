// Stand-in for the OneTrust native SDK (com.onetrust.cmp:native-sdk): the listener for the consent
// UI's events. The stand-in banner (see OTPublishersHeadlessSDK) calls onShowBanner, then on a
// choice onBannerClickedAcceptAll or onBannerClickedRejectAll, onHideBanner and
// allSDKViewsDismissed; it has no preference centre or vendor list, so their events never come.
package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;

public abstract class OTEventListener {
    public abstract void allSDKViewsDismissed(String interactionType);
    public abstract void onHideBanner();
    public abstract void onHidePreferenceCenter();
    public abstract void onShowBanner(OTUIDisplayReason otuiDisplayReason);
    public abstract void onShowPreferenceCenter(OTUIDisplayReason otuiDisplayReason);
    public abstract void onBannerClickedAcceptAll();
    public abstract void onBannerClickedRejectAll();
    public abstract void onPreferenceCenterAcceptAll();
    public abstract void onPreferenceCenterRejectAll();
    public abstract void onPreferenceCenterConfirmChoices();
    public abstract void onShowVendorList();
    public abstract void onHideVendorList();
    public abstract void onVendorConfirmChoices();
    public abstract void onVendorListVendorConsentChanged(String vendorId, int consentStatus);
    public abstract void onVendorListVendorLegitimateInterestChanged(String vendorId, int legitInterest);
    public abstract void onPreferenceCenterPurposeConsentChanged(String purposeId, int consentStatus);
    public abstract void onPreferenceCenterPurposeLegitimateInterestChanged(String purposeId, int legitInterest);
}
