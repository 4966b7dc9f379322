/*
 * Gson model for a response holding an ordered list of strings under the key order.
 */
package com.dalnevia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonalisationResponse {
  @Expose
  @SerializedName("order")
  public List<String> order;

  private PersonalisationResponse() {}
}
