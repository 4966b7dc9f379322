/*
 * Order entity parsed by hand from a JSON object holding a collection id, a prepare URL and a
 * showtime string, which is parsed into a Date. The collection id becomes the entity id.
 */
package com.dalnevia.models;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.data.Entity;
import com.dalnevia.data.Id;
import com.dalnevia.data.Identifiable;
import com.dalnevia.utils.VoxLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Order extends Entity implements Identifiable, Serializable {

	@Expose
	public String collectionId;

	@Expose
	public String prepareUrl;

	@Expose
	public Date showtime;

	/**
	 * Precision stops at minutes, followed by an RFC 822 zone offset such as +0100; the pattern
	 * has no seconds field.
	 */
	public final String ORDER_SHOWTIME_PARSING_FORMAT = "yyyy-MM-dd'T'HH:mmZ";

	public Order(JsonElement value) {
		JsonObject orderJsonObject = null;
		if (value.isJsonObject()) {
			orderJsonObject = value.getAsJsonObject();
			// If the collectionId, prepareUrl or showtime key is missing, get returns null and the
			// following getAsString throws.
			collectionId = orderJsonObject.get("collectionId").getAsString();
			prepareUrl = orderJsonObject.get("prepareUrl").getAsString();
			String showtimeString = orderJsonObject.get("showtime").getAsString();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ORDER_SHOWTIME_PARSING_FORMAT);
			// A parse failure is logged and reported but not rethrown. showtime then stays null,
			// so assertIntegrity returns false.
			try {
				showtime = simpleDateFormat.parse(showtimeString);
			} catch (ParseException e) {
				VoxLog.exceptionLog(e);
				CrashManager.Companion.getSharedCrashManager().logCrash(e);
			}

		}
	}

	public Order() {
	}

	@Override
	public boolean assertIntegrity() {
		return !(showtime == null || collectionId == null || prepareUrl == null);
	}

	@Override
	public @Nullable Id getId() {
		return Id.of(collectionId);
	}
}
