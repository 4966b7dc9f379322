/*
 * Plain holder for what an onboarding step carries: a contact, an app-installed interaction,
 * additional ids, free-form string attributes and marketing permissions. Each field has one getter
 * and one setter that store and return the reference as given, with no validation. All fields stay
 * null until set.
 */
package com.sap.cec.marketing.ymkt.mobile.onboarding.model;

import com.sap.cec.marketing.ymkt.mobile.additionalid.model.AdditionalId;
import com.sap.cec.marketing.ymkt.mobile.contact.model.Contact;
import com.sap.cec.marketing.ymkt.mobile.interactions.model.BaseInteraction;
import com.sap.cec.marketing.ymkt.mobile.marketingpermission.model.MarketingPermission;

import java.util.HashMap;
import java.util.List;

public class CustomerOnboarding {

	/**
	 * The field shares its type's name; getContact and setContact are the only code that reads or
	 * writes it.
	 */
	private Contact Contact;
	private BaseInteraction appInstalledInteraction;
	private List<AdditionalId> additionalIds;
	/**
	 * Declared as a concrete HashMap, so the setter accepts only a HashMap, not any Map.
	 */
	private HashMap<String, String> contactAttributes;
	private List<MarketingPermission> marketingPermissions;

	public Contact getContact() {
		return Contact;
	}

	public void setContact(Contact contact) {
		this.Contact = contact;
	}

	public BaseInteraction getAppInstalledInteraction() {
		return appInstalledInteraction;
	}

	public void setAppInstalledInteraction(BaseInteraction appInstalledInteraction) {
		this.appInstalledInteraction = appInstalledInteraction;
	}

	public HashMap<String, String> getContactAttributes() {
		return contactAttributes;
	}

	public void setContactAttributes(HashMap<String, String> contactAttributes) {
		this.contactAttributes = contactAttributes;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen by every later
	 * reader.
	 */
	public List<MarketingPermission> getMarketingPermissions() {
		return marketingPermissions;
	}

	public void setMarketingPermissions(List<MarketingPermission> marketingPermissions) {
		this.marketingPermissions = marketingPermissions;
	}

	public List<AdditionalId> getAdditionalIds() {
		return additionalIds;
	}

	public void setAdditionalIds(List<AdditionalId> additionalIds) {
		this.additionalIds = additionalIds;
	}
}
