/*
 * Holds one interaction record as six mutable strings with plain getters and setters. The
 * constructor takes five of them from the caller and fixes the device type to "Android".
 * InteractionOrchestrator.addInteraction builds instances directly, and AppInstalledInteraction
 * builds one with the medium "MOBILE_APP". No value is checked, so null or empty strings are
 * stored as given.
 */
package com.sap.cec.marketing.ymkt.mobile.interactions.model;

/**
 * BaseInteraction Class implements Interaction Class
 */
public class BaseInteraction implements Interaction {
    private String CommunicationMedium;
    private String InteractionContactId;
    private String InteractionContactOrigin;
    private String InteractionTimeStampUTC;
    private String DeviceType;
    private String InteractionType;

    /**
     * Constructs a new BaseInteraction
     * @param communicationMedium
     * @param interactionContactId
     * @param interactionContactOrigin
     * @param interactionTimeStampUTC
     * @param interactionType
     */
    public BaseInteraction(String communicationMedium, String interactionContactId, String interactionContactOrigin, String interactionTimeStampUTC, String interactionType) {
        this.CommunicationMedium = communicationMedium;
        // Device type is not a constructor argument, so every new instance reports "Android" until
        // setDeviceType changes it.
        this.DeviceType = "Android";
        this.InteractionContactId = interactionContactId;
        this.InteractionContactOrigin = interactionContactOrigin;
        // The timestamp is kept as the string it is given. The callers shown pass
        // TimeStampFormatterUtil.formatTimestamp applied to the current epoch milliseconds, so the
        // formatting rule lives there, not here.
        this.InteractionTimeStampUTC = interactionTimeStampUTC;
        this.InteractionType = interactionType;
    }

    public String getCommunicationMedium() {
        return CommunicationMedium;
    }

    public void setCommunicationMedium(String communicationMedium) {
        CommunicationMedium = communicationMedium;
    }

    public String getInteractionContactId() {
        return InteractionContactId;
    }

    public void setInteractionContactId(String interactionContactId) {
        InteractionContactId = interactionContactId;
    }

    public String getInteractionContactOrigin() {
        return InteractionContactOrigin;
    }

    public void setInteractionContactOrigin(String interactionContactOrigin) {
        InteractionContactOrigin = interactionContactOrigin;
    }

    public String getInteractionTimeStampUTC() {
        return InteractionTimeStampUTC;
    }

    public void setInteractionTimeStampUTC(String interactionTimeStampUTC) {
        InteractionTimeStampUTC = interactionTimeStampUTC;
    }

    public String getInteractionType() {
        return InteractionType;
    }

    public void setInteractionType(String interactionType) {
        this.InteractionType = interactionType;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }
}
