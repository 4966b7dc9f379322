/*
 * Experience entity built by hand from a Gson JsonElement rather than by field mapping, with code
 * and name required and every other field optional. The constructor fills the fields once and the
 * getters only read them; a missing optional key leaves its field at null, zero or false. Logo
 * data arrives as one nested object that supplies the URL, a width and height pair and a list of
 * themed ImageVariant entries, which getVariant searches by theme. Instances sort by their order
 * value.
 */
package com.dalnevia.models;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.dalnevia.data.Entity;
import com.dalnevia.data.Id;
import com.dalnevia.data.Identifiable;
import com.dalnevia.data.Localised;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Experience extends Entity implements Identifiable, Localised, Serializable, Comparable<Experience> {

  @Expose
  private String code;

  @Expose
  private String languageCode;

  @Expose
  private String regionCode;

  @Expose
  private boolean indexable;

  @Expose
  private String url;

  @Expose
  private String imageUrl;

  @Expose
  private String name;

  @Expose
  private int order;

  @Expose
  private String cinemas;

  @Expose
  private String information;

  @Expose
  private String logoUrl;

  @Expose
  private int logoWidth;

  @Expose
  private int logoHeight;

  @Expose
  private List<ImageVariant> variants;

  /**
   * A non-object value leaves every field unset, so assertIntegrity then returns false. For an
   * object, a missing code or name key makes get return null and the following getAsString throws;
   * a JSON null there also throws.
   */
  public Experience(JsonElement value) {
    JsonObject experience = null;
    if (value.isJsonObject()) {
      experience = value.getAsJsonObject();
      code = experience.get("code").getAsString();
      name = experience.get("name").getAsString();

      // Each optional key is read only when it is present and not JSON null, because calling a
      // getter on a JsonNull throws.
      if (experience.has("languageCode") && !experience.get("languageCode").isJsonNull()) {
        languageCode = experience.get("languageCode").getAsString();
      }

      if (experience.has("regionCode") && !experience.get("regionCode").isJsonNull()) {
        regionCode = experience.get("regionCode").getAsString();
      }

      if (experience.has("indexable") && !experience.get("indexable").isJsonNull()) {
        indexable = experience.get("indexable").getAsBoolean();
      }

      if (experience.has("url") && !experience.get("url").isJsonNull()) {
        url = experience.get("url").getAsString();
      }

      if (experience.has("imageUrl") && !experience.get("imageUrl").isJsonNull()) {
        imageUrl = experience.get("imageUrl").getAsString();
      }

      if (experience.has("order") && !experience.get("order").isJsonNull()) {
        order = experience.get("order").getAsInt();
      }

      if (experience.has("cinemas") && !experience.get("cinemas").isJsonNull()) {
        cinemas = experience.get("cinemas").getAsString();
      }

      if (experience.has("information") && !experience.get("information").isJsonNull()) {
        information = experience.get("information").getAsString();
      }

      // Once logo is present, its url, its dimensions with width and height, and its variants
      // array are all required; if any of them is missing, parsing throws.
      if (experience.has("logo") && !experience.get("logo").isJsonNull()) {
        JsonObject logo = experience.get("logo").getAsJsonObject();
        logoUrl = logo.get("url").getAsString();

        JsonObject dimensions = logo.get("dimensions").getAsJsonObject();
        logoWidth = dimensions.get("width").getAsInt();
        logoHeight = dimensions.get("height").getAsInt();

        JsonArray variantsArray = logo.get("variants").getAsJsonArray();
        ArrayList<ImageVariant> variants = new ArrayList<>();
        // Each variant element must be an object, which ImageVariant parses into a theme, a url
        // and dimensions.
        variantsArray.forEach(variant -> variants.add(new ImageVariant(variant.getAsJsonObject())));
        this.variants = variants;
      }
    }
  }

  @Override
  public String toString() {
    return "Experience{" +
            "code='" + code + '\'' +
            ", languageCode='" + languageCode + '\'' +
            ", indexable=" + indexable +
            ", url='" + url + '\'' +
            ", imageUrl='" + imageUrl + '\'' +
            ", name='" + name + '\'' +
            ", order=" + order +
            ", cinemas='" + cinemas + '\'' +
            ", variants='" + variants + '\'' +
            '}';
  }

  public String getCode() {
		return code;
	}

  @SuppressLint("CacheBug")
  @Override
  public String getRegionCode() {
    return regionCode;
  }

  @SuppressLint("CacheBug")
  @Override
  public String getLanguageCode() {
    return languageCode;
  }

  public boolean isIndexable() {
		return indexable;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}

  public String getCinemas() {
    return cinemas;
  }

  public String getInformation() {
    return information;
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public String getLogoUrl() {
    return logoUrl;
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public Size getLogoSize() {
    // A new Size is built from the stored pair on each call. An experience without a logo yields a
    // 0 by 0 size, and a logo of width 120 and height 40 yields Size(120, 40).
    return new Size(logoWidth, logoHeight);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public List<ImageVariant> getVariants() {
    return variants;
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public Optional<ImageVariant> getVariant(ImageVariant.Theme theme) {
    // Returns the first variant whose theme matches, in JSON array order. If two DARK variants
    // exist, only the first is found, and an experience without a logo gives an empty Optional.
    return variants != null ? variants.stream().filter(variant -> variant.getTheme() == theme).findFirst() : Optional.empty();
  }

	@SuppressLint("CacheBug")
	@Nullable
	@Override
	public Id getId() {
		return Id.of(code);
	}

	@Override
	public int compareTo(Experience other) {
		// Sorts ascending by order: an experience with order 2 comes before one with order 5.
		// Equal orders compare as 0, so a stable sort keeps them in their input order.
		return Integer.compare(order, other.order);
	}

	// Overrides

	@Override
	public boolean assertIntegrity() {
		return code != null && name != null;
	}
}
