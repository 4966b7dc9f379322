/*
 * Page entity populated by Gson, storing the JSON key id as pageId, along with localisation codes,
 * display fields, a sort order and an indexable flag. getId and assertIntegrity both depend on
 * pageId, and integrity also needs a name and a URL. PagesSettings and AndroidSettings wrap a list
 * of pages in a nested android-then-settings shape, so that whole structure can be serialized or
 * read at once.
 */
package com.dalnevia.models;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalnevia.data.Entity;
import com.dalnevia.data.Id;
import com.dalnevia.data.Identifiable;
import com.dalnevia.data.Localised;

import java.io.Serializable;
import java.util.List;

public class Page extends Entity implements Identifiable, Localised, Serializable {

	@Expose
	@SerializedName("id")
	private String pageId;

	@Expose
	private String languageCode;

	@Expose
	private String regionCode;

	@Expose
	private String name;

	@Expose
	private String url;

	@Expose
	private String imageUrl;

	@Expose
	private int order;

	@Expose
	private boolean indexable;

	@Override
	public String toString() {
		return "Page{" +
				"pageId='" + pageId + '\'' +
				", languageCode='" + languageCode + '\'' +
				", regionCode='" + regionCode + '\'' +
				", name='" + name + '\'' +
				", url='" + url + '\'' +
				", imageUrl='" + imageUrl + '\'' +
				", order=" + order +
				'}';
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setIndexable(boolean indexable) {
		this.indexable = indexable;
	}

	@SuppressLint("CacheBug")
	@Override
	public String getLanguageCode() {
		return languageCode;
	}

	@SuppressLint("CacheBug")
	@Override
	public String getRegionCode() {
		return regionCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getOrder() {
		return order;
	}

	public boolean isIndexable() {
		return indexable;
	}

	// Overrides

	@Override
	@SuppressLint("CacheBug")
	@Nullable
	public Id getId() {
		// Changing the id through setPageId also changes this id.
		return Id.of(pageId);
	}

	@Override
	public boolean assertIntegrity() {
		// imageUrl, the codes and order are optional; when their keys are absent, order reads 0
		// and indexable reads false.
		return pageId != null && name != null && url != null;
	}

	/**
	 * Outer wrapper that serializes as an object with one android member, whose settings member
	 * holds the list of pages.
	 */
	public static class PagesSettings implements Serializable {
		@Expose
		public AndroidSettings android;

		public PagesSettings(AndroidSettings android) {
			this.android = android;
		}
	}

	public static class AndroidSettings implements Serializable {
		@Expose
		public List<Page> settings;

		public AndroidSettings(List<Page> settings) {
			this.settings = settings;
		}
	}
}
