/*
 * Navigation arguments for a web screen, holding a screen title, a URL and a JsessionId in one
 * untyped map keyed by argument name. fromBundle and fromSavedStateHandle rebuild the map and
 * require all three keys, while toBundle and toSavedStateHandle write back only the keys present;
 * Builder fills the same map for outgoing navigation. Title and URL must be non-null wherever they
 * are set, whereas jSessionId must be present as a key but may hold null. equals, hashCode and
 * toString all read through the getters.
 */
package com.dalnevia.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import com.dalnevia.auth0.models.JsessionId;

import java.io.Serializable;
import java.util.HashMap;

public class WebFragmentArgs implements NavArgs {
  /**
   * Raw map shared by every getter and converter. An absent key differs from a key mapped to null,
   * and equals checks that difference.
   */
  private final HashMap arguments = new HashMap();

  private WebFragmentArgs() {
  }

  /**
   * Copies the builder's map, so later builder calls do not change the built instance.
   */
  private WebFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static WebFragmentArgs fromBundle(Bundle bundle) {
    WebFragmentArgs __result = new WebFragmentArgs();
    // Sets the class loader so that a Parcelable or Serializable JsessionId stored in the bundle
    // can be unmarshalled with this app's classes.
    bundle.setClassLoader(WebFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("screenTitle")) {
      String screenTitle;
      screenTitle = bundle.getString("screenTitle");
      if (screenTitle == null) {
        throw new IllegalArgumentException("Argument \"screenTitle\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("screenTitle", screenTitle);
    } else {
      // Every argument is required: a missing key throws IllegalArgumentException, even for
      // jSessionId, which has no default.
      throw new IllegalArgumentException("Required argument \"screenTitle\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("url")) {
      String url;
      url = bundle.getString("url");
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("url", url);
    } else {
      throw new IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("jSessionId")) {
      JsessionId jSessionId;
      // The class check always gives the same answer for JsessionId. When it holds, the value is
      // cast directly and may be null, since no null check follows.
      if (Parcelable.class.isAssignableFrom(JsessionId.class) || Serializable.class.isAssignableFrom(JsessionId.class)) {
        jSessionId = (JsessionId) bundle.get("jSessionId");
      } else {
        throw new UnsupportedOperationException(JsessionId.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      __result.arguments.put("jSessionId", jSessionId);
    } else {
      throw new IllegalArgumentException("Required argument \"jSessionId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static WebFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
    WebFragmentArgs __result = new WebFragmentArgs();
    if (savedStateHandle.contains("screenTitle")) {
      String screenTitle;
      screenTitle = savedStateHandle.get("screenTitle");
      if (screenTitle == null) {
        throw new IllegalArgumentException("Argument \"screenTitle\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("screenTitle", screenTitle);
    } else {
      throw new IllegalArgumentException("Required argument \"screenTitle\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("url")) {
      String url;
      url = savedStateHandle.get("url");
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("url", url);
    } else {
      throw new IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("jSessionId")) {
      JsessionId jSessionId;
      // Unlike fromBundle, no type check is done here; the stored value is cast on assignment, and
      // a null is kept.
      jSessionId = savedStateHandle.get("jSessionId");
      __result.arguments.put("jSessionId", jSessionId);
    } else {
      throw new IllegalArgumentException("Required argument \"jSessionId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getScreenTitle() {
    // Returns null when the key is absent. However, every construction path in this class stores a
    // non-null title, so that case is not reached through them.
    return (String) arguments.get("screenTitle");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getUrl() {
    return (String) arguments.get("url");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public JsessionId getJSessionId() {
    return (JsessionId) arguments.get("jSessionId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Each key is written only when present, so a missing key stays missing instead of becoming
    // null.
    if (arguments.containsKey("screenTitle")) {
      String screenTitle = (String) arguments.get("screenTitle");
      __result.putString("screenTitle", screenTitle);
    }
    if (arguments.containsKey("url")) {
      String url = (String) arguments.get("url");
      __result.putString("url", url);
    }
    if (arguments.containsKey("jSessionId")) {
      JsessionId jSessionId = (JsessionId) arguments.get("jSessionId");
      // A null jSessionId takes the Parcelable branch. Casting null succeeds, so the bundle stores
      // the key with a null value, which fromBundle later accepts.
      if (Parcelable.class.isAssignableFrom(JsessionId.class) || jSessionId == null) {
        __result.putParcelable("jSessionId", (Parcelable) Parcelable.class.cast(jSessionId));
      } else if (Serializable.class.isAssignableFrom(JsessionId.class)) {
        __result.putSerializable("jSessionId", (Serializable) Serializable.class.cast(jSessionId));
      } else {
        throw new UnsupportedOperationException(JsessionId.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("screenTitle")) {
      String screenTitle = (String) arguments.get("screenTitle");
      __result.set("screenTitle", screenTitle);
    }
    if (arguments.containsKey("url")) {
      String url = (String) arguments.get("url");
      __result.set("url", url);
    }
    if (arguments.containsKey("jSessionId")) {
      JsessionId jSessionId = (JsessionId) arguments.get("jSessionId");
      // Mirrors toBundle: a null or Parcelable value is stored as Parcelable, and any other value
      // as Serializable.
      if (Parcelable.class.isAssignableFrom(JsessionId.class) || jSessionId == null) {
        __result.set("jSessionId", (Parcelable) Parcelable.class.cast(jSessionId));
      } else if (Serializable.class.isAssignableFrom(JsessionId.class)) {
        __result.set("jSessionId", (Serializable) Serializable.class.cast(jSessionId));
      } else {
        throw new UnsupportedOperationException(JsessionId.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    WebFragmentArgs that = (WebFragmentArgs) object;
    // Key presence is compared first, so an absent key and a key mapped to null are not equal,
    // even though both getters return null.
    if (arguments.containsKey("screenTitle") != that.arguments.containsKey("screenTitle")) {
      return false;
    }
    if (getScreenTitle() != null ? !getScreenTitle().equals(that.getScreenTitle()) : that.getScreenTitle() != null) {
      return false;
    }
    if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
      return false;
    }
    if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
      return false;
    }
    if (arguments.containsKey("jSessionId") != that.arguments.containsKey("jSessionId")) {
      return false;
    }
    if (getJSessionId() != null ? !getJSessionId().equals(that.getJSessionId()) : that.getJSessionId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Standard 31-multiplier hash over the three values, with null counted as 0. Key presence is
    // ignored, which stays consistent with equals because equal instances have equal values.
    result = 31 * result + (getScreenTitle() != null ? getScreenTitle().hashCode() : 0);
    result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
    result = 31 * result + (getJSessionId() != null ? getJSessionId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "WebFragmentArgs{"
        + "screenTitle=" + getScreenTitle()
        + ", url=" + getUrl()
        + ", jSessionId=" + getJSessionId()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts from a copy of an existing instance's map, so edits leave the original untouched.
     */
    public Builder(WebFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * The null checks run in order, so a null title throws before url is examined. jSessionId is
     * stored even when it is null.
     */
    public Builder(@NonNull String screenTitle, @NonNull String url, @Nullable JsessionId jSessionId) {
      if (screenTitle == null) {
        throw new IllegalArgumentException("Argument \"screenTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("screenTitle", screenTitle);
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
      this.arguments.put("jSessionId", jSessionId);
    }

    @NonNull
    public WebFragmentArgs build() {
      // Each build copies the current map, so one builder can produce several independent
      // instances.
      WebFragmentArgs result = new WebFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setScreenTitle(@NonNull String screenTitle) {
      if (screenTitle == null) {
        throw new IllegalArgumentException("Argument \"screenTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("screenTitle", screenTitle);
      return this;
    }

    @NonNull
    public Builder setUrl(@NonNull String url) {
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
      return this;
    }

    @NonNull
    public Builder setJSessionId(@Nullable JsessionId jSessionId) {
      // Null is accepted and stored as a present key, matching the nullable parameter of the main
      // constructor.
      this.arguments.put("jSessionId", jSessionId);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getScreenTitle() {
      // Non-null because each constructor path stores a non-null title and setScreenTitle rejects
      // null.
      return (String) arguments.get("screenTitle");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getUrl() {
      return (String) arguments.get("url");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public JsessionId getJSessionId() {
      return (JsessionId) arguments.get("jSessionId");
    }
  }
}
