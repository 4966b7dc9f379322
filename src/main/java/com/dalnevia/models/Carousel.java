/*
 * Gson-mapped carousel description: a name and a type, plus a values object whose slides each
 * carry an image, an action, a target and alt text. Slot gives each placement its path string,
 * with HOME mapping to /home.
 */
package com.dalnevia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Carousel {

  @Expose
  @SerializedName("name")
  public String name;

  @Expose
  @SerializedName("type")
  public String type;

  @Expose
  @SerializedName("values")
  public Values values;

  public enum Slot {
    HOME("/home");

    public final String value;

    Slot(String value) {
      this.value = value;
    }
  }

  public class Values {
    @Expose
    @SerializedName("slides")
    public List<Slide> slides;
  }

  public class Slide {
    @Expose
    @SerializedName("image")
    public String image;

    @Expose
    @SerializedName("action")
    public String action;

    /**
     * Read from the JSON key newTarget.
     */
    @Expose
    @SerializedName("newTarget")
    public String target;

    @Expose
    @SerializedName("alt")
    public String alt;
  }
}
