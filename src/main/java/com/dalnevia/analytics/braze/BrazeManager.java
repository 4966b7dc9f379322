/*
 * Wraps the Braze SDK for user identity and custom events. Users are identified to Braze by a hash
 * of their id, not the id itself, and changeUser switches only when the current Braze user
 * differs. The three logEvent overloads feed one another: the plain one adds region and language,
 * the builder one finalises the properties, and the last passes the underlying BrazeProperties, or
 * null, to Braze.
 */
package com.dalnevia.analytics.braze;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.braze.Braze;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.VoxLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Optional;

public class BrazeManager {

    /**
     * Created lazily by the first shared() call.
     */
    private static BrazeManager instance;

    public static BrazeManager shared() {
        if(instance == null) {
            instance = new BrazeManager();
        }
        return instance;
    }

    @Nullable
    public String getUserId(Context context) {
        // Null when no context is given or Braze has no current user.
        String userId = null;
        if(context != null) {
            Braze braze = Braze.getInstance(context);
            if (braze != null && braze.getCurrentUser() != null) {
                userId = braze.getCurrentUser().getUserId();
            }
        }
        return userId;
    }

    public void changeUser(String userId, Context context) {

        // An empty or null id, or a failed hash, only logs a message and leaves the Braze user
        // unchanged.
        if(!TextUtils.isEmpty(userId)) {

            Optional<String> hashOpt = createHashFrom(userId);

            if(hashOpt.isPresent()) {

                Braze braze = Braze.getInstance(context);
                // Compares against the hash, since that is what changeUser gives Braze as the id,
                // so a matching user is not set again.
                if (braze.getCurrentUser() == null || !braze.getCurrentUser().getUserId().equals(hashOpt.get())) {
                    braze.changeUser(hashOpt.get());
                }
            } else {
                CrashManager.Companion.getSharedCrashManager().logMessage("Unable to create hash from user ID");
            }
        } else {
            CrashManager.Companion.getSharedCrashManager().logMessage("No user ID available to create hash");
        }
    }

    public void logEvent(Context context, EventName eventName, Properties properties) {
        // A null Properties sends the event with no properties.
        Braze.getInstance(context).logCustomEvent(eventName.value, properties == null ? null : properties.getInternal());
    }

    public void logEvent(Context context, EventName eventName, Properties.Builder builder) {
        logEvent(context, eventName, builder == null ? null : builder.finalise());
    }

    public void logEvent(Context context, EventName eventName) {
        Properties.Builder builder = Properties.collection();

        builder.add(Key.REGION, AppSettings.getRegion());
        builder.add(Key.LANGUAGE, AppSettings.getLanguage());

        this.logEvent(context, eventName, builder);
    }

    /**
     * MD5 of the lower-cased UTF-8 id, encoded as Base64 (24 characters), not hex.
     */
    private static Optional<String> createHashFrom(String userId) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            VoxLog.log("No MD5 algorithm available while hashing change user request for Braze");
            return Optional.empty();
        }
        // Lower-casing first makes ids that differ only in case map to the same Braze user.
        messageDigest.update(userId.toLowerCase().getBytes(StandardCharsets.UTF_8));
        byte[] digest = messageDigest.digest();

        return Optional.of(Base64.getEncoder().encodeToString(digest));
    }

}
