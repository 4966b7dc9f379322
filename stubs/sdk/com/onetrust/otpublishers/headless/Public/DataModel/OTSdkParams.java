// Stand-in for the OneTrust native SDK (com.onetrust.cmp:native-sdk): the optional start-up
// parameters of OTPublishersHeadlessSDK.startSDK (the app passes none).
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTSdkParams {
}
