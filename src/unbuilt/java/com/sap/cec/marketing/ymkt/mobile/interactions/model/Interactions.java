/*
 * Plain mutable bean holding six strings for an interaction: medium, device, contact ID, its
 * origin, timestamp and type. There is only the default constructor, so every field stays null
 * until its setter runs, and no setter checks its value. Unlike BaseInteraction, it sets no device
 * default and uses shorter field names such as Device and Timestamp.
 */
package com.sap.cec.marketing.ymkt.mobile.interactions.model;

/**
 * Interactions Class
 */
public class Interactions {
    private String CommunicationMedium;
    private String Device;
    private String ContactId;
    private String ContactIdOrigin;
    private String Timestamp;
    private String InteractionType;

    public String getCommunicationMedium() {
        return CommunicationMedium;
    }

    public void setCommunicationMedium(String communicationMedium) {
        CommunicationMedium = communicationMedium;
    }

    public String getContactId() {
        return ContactId;
    }

    public void setContactId(String contactId) {
        ContactId = contactId;
    }

    public String getContactIdOrigin() {
        return ContactIdOrigin;
    }

    public void setContactIdOrigin(String contactIdOrigin) {
        ContactIdOrigin = contactIdOrigin;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        Device = device;
    }

    public String getInteractionType() {
        return InteractionType;
    }

    public void setInteractionType(String interactionType) {
        InteractionType = interactionType;
    }
}
