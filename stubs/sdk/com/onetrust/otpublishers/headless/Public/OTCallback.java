// Stand-in for the OneTrust native SDK (com.onetrust.cmp:native-sdk), which no registry here
// serves: the result callback of OTPublishersHeadlessSDK.startSDK.
package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public interface OTCallback {
    void onSuccess(OTResponse otSuccessResponse);
    void onFailure(OTResponse otErrorResponse);
}
