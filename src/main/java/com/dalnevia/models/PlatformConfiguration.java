/*
 * Serializable platform settings read by Gson, exposing only a support email address.
 */
package com.dalnevia.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PlatformConfiguration implements Serializable {
  @Expose
  private String supportEmail;

  public String getSupportEmail() {
    return supportEmail;
  }
}
