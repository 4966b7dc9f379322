/*
 * Collects the parts of a customer onboarding through chained calls and sends them in one request.
 * The constructor creates an empty Contact, empty lists and map, and no app-installed interaction.
 * The initialize, with... and setAppInstalledInteraction methods fill that state through
 * ContactManager, AdditionalIdManager and MarketingPermissionManager, and each returns this.
 * execute then copies every piece into the CustomerOnboarding held by the instance and passes it
 * through create to ContactManager.createContact. Additional IDs and permissions are built from
 * the contact held at call time, so calling initialize first lets them see the contact it sets up.
 */
package com.sap.cec.marketing.ymkt.mobile.onboarding;

import com.sap.cec.marketing.ymkt.mobile.additionalid.manager.AdditionalIdManager;
import com.sap.cec.marketing.ymkt.mobile.additionalid.model.AdditionalId;
import com.sap.cec.marketing.ymkt.mobile.contact.manager.ContactManager;
import com.sap.cec.marketing.ymkt.mobile.contact.model.Contact;
import com.sap.cec.marketing.ymkt.mobile.interactions.model.AppInstalledInteraction;
import com.sap.cec.marketing.ymkt.mobile.interactions.model.BaseInteraction;
import com.sap.cec.marketing.ymkt.mobile.marketingpermission.manager.MarketingPermissionManager;
import com.sap.cec.marketing.ymkt.mobile.marketingpermission.model.MarketingPermission;
import com.sap.cec.marketing.ymkt.mobile.onboarding.model.CustomerOnboarding;
import com.sap.cec.marketing.ymkt.mobile.responsehandler.ResponseHandler;
import com.sap.cec.marketing.ymkt.mobile.util.TimeStampFormatterUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * CustomerOnboardingOrchestrator Class Helps to Create CustomerOnboarding Object via Method Chaining and to Make API Calls
 *
 */
public class CustomerOnboardingOrchestrator {
    private ContactManager contactManager;
    private CustomerOnboarding customerOnboarding;
    private AdditionalIdManager additionalIdManager;
    private MarketingPermissionManager marketingPermissionManager;
    private List<MarketingPermission> marketingPermissions;
    private List<AdditionalId> additionalIds;
    /**
     * Null until setAppInstalledInteraction runs. execute forwards it as is, so an onboarding
     * without that call carries a null interaction.
     */
    private BaseInteraction appInstalledInteraction;
    private Contact contact;
    /**
     * Filled by putAll from both withAdditionalContactAttributes and withPersonalDetails. On a
     * duplicate key, the value from the later call wins.
     */
    private HashMap<String,String> contactAttributes;

    /**
     * Constructs a new CustomerOnboardingOrchestrator
     */
    public CustomerOnboardingOrchestrator() {
        this.contactManager = new ContactManager();
        this.customerOnboarding = new CustomerOnboarding();
        this.additionalIdManager = new AdditionalIdManager();
        this.marketingPermissionManager = new MarketingPermissionManager();
        this.marketingPermissions = new ArrayList<>();
        this.additionalIds = new ArrayList<>();
        this.appInstalledInteraction = null;
        this.contact = new Contact();
        this.contactAttributes = new HashMap<>();
    }

    /**
     * Initialize basic Contact Object
     * @param firstName
     * @param lastName
     * @return CustomerOnboardingOrchestrator
     */
    public CustomerOnboardingOrchestrator initialize(String firstName, String lastName){
        // createBasicContact receives the contact made in the constructor, and its return value
        // becomes the held contact that execute later sends. IDs and permissions added before this
        // call were built from whatever contact was held at that earlier time.
        this.contact = this.contactManager.createBasicContact(this.contact,firstName,lastName);
        return this;
    }

    /**
     * Set Additional ContactAttributes to ContactAttributes HashMap
     * @param additionalContactAttributes
     * @return CustomerOnboardingOrchestrator
     */
    public CustomerOnboardingOrchestrator withAdditionalContactAttributes(HashMap<String,String> additionalContactAttributes){
        // HashMap.putAll throws NullPointerException for a null map, and an empty map changes
        // nothing.
        this.contactAttributes.putAll(additionalContactAttributes);
        return this;
    }

    /**
     * Create and Add Additional Contact attributes to ContactAttributes HashMap
     * @param title
     * @param firstName
     * @param lastName
     * @param dateOfBirth
     * @param gender
     * @param language
     * @return CustomerOnboardingOrchestrator
     */
    public CustomerOnboardingOrchestrator withPersonalDetails(String title,
                                                              String firstName,
                                                              String lastName,
                                                              String dateOfBirth,
                                                              String gender,
                                                              String language){
        // The first and last names passed here go into the attribute map, separate from the names
        // given to initialize.
        this.contactAttributes.putAll(this.contactManager.generatePersonalContactAttributes(title,firstName,lastName,dateOfBirth,gender,language));
        return this;
    }

    /**
     * Create Additional Id
     * @param idType
     * @param idValue
     * @return CustomerOnboardingOrchestrator
     */
    public CustomerOnboardingOrchestrator withAdditionalId(String idType,
                                                           String idValue){
        // Each call appends one ID, so repeating the same type and value adds a duplicate entry.
        // The list is never cleared.
        this.additionalIds.add(this.additionalIdManager.createAdditionalId(this.contact,idType,idValue));
        return this;
    }

    /**
     * Create appInstalledInteraction
     * @param interactionContactId
     * @param interactionOrigin
     * @return CustomerOnboardingOrchestrator
     */
    public CustomerOnboardingOrchestrator setAppInstalledInteraction(String interactionContactId, String interactionOrigin){
        long timeStamp = new Date().getTime();
        // The timestamp is taken when this method runs, not when execute sends the request. A
        // second call replaces the earlier interaction.
        this.appInstalledInteraction = new AppInstalledInteraction(interactionContactId, interactionOrigin, TimeStampFormatterUtil.formatTimestamp(String.valueOf(timeStamp)));
        return this;
    }

    /**
     * Create Permission
     * @param channelType
     * @param permissionStatus
     * @param channelOptInValue
     * @param legalText
     * @param optInTimestamp
     * @return CustomerOnboardingOrchestrator
     */
    public CustomerOnboardingOrchestrator withMarketingPermission(String channelType,
                                                                  String permissionStatus,
                                                                  String channelOptInValue,
                                                                  String legalText,
                                                                  String optInTimestamp){
        // Permissions accumulate like additional IDs, one per call, each built against the current
        // contact. The opt-in timestamp is passed through as given.
        this.marketingPermissions.add(this.marketingPermissionManager.createMarketingPermission(this.contact,channelType,permissionStatus,channelOptInValue,legalText,optInTimestamp));
        return this;
    }

    /**
     * Setup CustomerOnboarding Object and Make API Call for Customer Onboarding
     * @return ResponseHandler
     */
    public ResponseHandler execute(){
        ResponseHandler responseHandler=new ResponseHandler();
        // All five parts are written into the same CustomerOnboarding object on each call. Running
        // execute twice therefore sends everything gathered so far again, including items added
        // between the calls.
        this.customerOnboarding.setContact(this.contact);
        this.customerOnboarding.setAppInstalledInteraction(this.appInstalledInteraction);
        this.customerOnboarding.setAdditionalIds(this.additionalIds);
        this.customerOnboarding.setMarketingPermissions(this.marketingPermissions);
        this.customerOnboarding.setContactAttributes(this.contactAttributes);
        try {
            // Any exception from create is printed and swallowed, and the fresh ResponseHandler
            // created above is returned instead.
            responseHandler=create(this.customerOnboarding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseHandler;
    }

    /**
     * Create Method Calls the Contact Manager to Create Contact
     * @param customerOnboarding
     * @return ResponseHandler
     */
    private static ResponseHandler create(CustomerOnboarding customerOnboarding){
        ResponseHandler responseHandler = new ResponseHandler();
        try {
            // An IOException from createContact is printed here, and the handler created just
            // above is returned, so that failure reaches callers as a fresh handler rather than as
            // an exception. Any other exception passes up to execute, which catches it.
            responseHandler = ContactManager.createContact(customerOnboarding);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseHandler;
    }
}
