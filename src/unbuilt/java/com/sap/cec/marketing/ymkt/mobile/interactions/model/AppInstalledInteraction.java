package com.sap.cec.marketing.ymkt.mobile.interactions.model;

import com.sap.cec.marketing.ymkt.mobile.interactions.enums.InteractionType;

/**
 * AppInstalledInteraction Class Extends the BaseInteraction Class
 */
public class AppInstalledInteraction extends BaseInteraction implements InboundInteraction {

    /**
     * Constructs a new AppInstalledInteraction
     * @param interactionContactId
     * @param interactionContactOrigin
     * @param interactionTimeStampUTC
     */
    public AppInstalledInteraction(String interactionContactId, String interactionContactOrigin, String interactionTimeStampUTC) {
        // The medium is fixed to "MOBILE_APP" and the type comes from the enum constant name.
        super("MOBILE_APP",interactionContactId, interactionContactOrigin, interactionTimeStampUTC,String.valueOf(InteractionType.AppInstalled));
    }
}
