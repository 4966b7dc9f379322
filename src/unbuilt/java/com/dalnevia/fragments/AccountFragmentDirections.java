/*
 * Navigation directions from the account screen to the web screen, carrying a required title and
 * URL and an optional session id. The factory builds an action object that checks nulls in its
 * constructor and setters, keeps values in a map and turns them into a Bundle when the navigation
 * controller asks for arguments. equals and hashCode cover all three arguments plus the action id,
 * so two actions with the same values count as equal.
 */
package com.dalnevia.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.dalnevia.R;
import com.dalnevia.auth0.models.JsessionId;

import java.io.Serializable;
import java.util.HashMap;

  public class AccountFragmentDirections {
  /**
   * Not instantiable; callers use the static factory.
   */
  private AccountFragmentDirections() {
  }

  @NonNull
  public static ActionAccountFragmentToWebFragment actionAccountFragmentToWebFragment(
      @NonNull String screenTitle, @NonNull String url, @Nullable JsessionId jSessionId) {
    return new ActionAccountFragmentToWebFragment(screenTitle, url, jSessionId);
  }

  public static class ActionAccountFragmentToWebFragment implements NavDirections {
    /**
     * Raw map keyed by argument name; whether a key is present, not only its value, matters to
     * getArguments and equals.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionAccountFragmentToWebFragment(@NonNull String screenTitle, @NonNull String url,
        @Nullable JsessionId jSessionId) {
      // Nulls are rejected at runtime because the @NonNull annotation alone does not stop a Java
      // caller passing null.
      if (screenTitle == null) {
        throw new IllegalArgumentException("Argument \"screenTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("screenTitle", screenTitle);
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
      // jSessionId is stored even when null, so its key is always present and a null goes into the
      // Bundle.
      this.arguments.put("jSessionId", jSessionId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionAccountFragmentToWebFragment setScreenTitle(@NonNull String screenTitle) {
      if (screenTitle == null) {
        throw new IllegalArgumentException("Argument \"screenTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("screenTitle", screenTitle);
      // Setters return this so calls can be chained.
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionAccountFragmentToWebFragment setUrl(@NonNull String url) {
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionAccountFragmentToWebFragment setJSessionId(@Nullable JsessionId jSessionId) {
      this.arguments.put("jSessionId", jSessionId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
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
        // Parcelable is tried first, and a null value also takes this branch because putParcelable
        // accepts null. Serializable is the fallback; a type that is neither fails only when the
        // arguments are built.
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

    @Override
    @SuppressWarnings("unchecked")
    @IdRes
    public int getActionId() {
      // Ties these arguments to the account-to-web action in the navigation graph.
      return R.id.action_accountFragment_to_webFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getScreenTitle() {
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

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionAccountFragmentToWebFragment that = (ActionAccountFragmentToWebFragment) object;
      // Key presence is compared before values, so a missing argument and one set to null do not
      // count as equal.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // A 31-multiplier hash over the same fields equals uses, with 0 for null, so equal actions
      // hash alike.
      result = 31 * result + (getScreenTitle() != null ? getScreenTitle().hashCode() : 0);
      result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
      result = 31 * result + (getJSessionId() != null ? getJSessionId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionAccountFragmentToWebFragment(actionId=" + getActionId() + "){"
          + "screenTitle=" + getScreenTitle()
          + ", url=" + getUrl()
          + ", jSessionId=" + getJSessionId()
          + "}";
    }
  }
}
