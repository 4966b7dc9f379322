/*
 * Feature flags mapped by Gson from upper-case JSON keys to three booleans.
 */
package com.dalnevia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeatureResponse {

  @Expose
  @SerializedName("NATIVE_FOOD_AND_DRINK")
  public boolean nativeFoodAndDrinkEnabled;

  @Expose
  @SerializedName("FILTERS")
  public boolean filtersEnabled;

  @Expose
  @SerializedName("COUNTDOWN")
  public boolean countdownEnabled;

}
