/*
 * Describes a notification to be posted now: tag, title, body, an optional tap intent and optional
 * custom small and large views. It is built through a Builder, either from a tag or from a
 * DeferredNotification, and its fields are final once finalise() runs. It is also Parcelable,
 * writing the tag by enum name and the other fields in a fixed order that the Parcel constructor
 * reads back in the same order.
 */
package com.dalnevia.notifications;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

public class PushNotification implements Parcelable {

    public static Builder create(Tag tag) {
        return new Builder(tag);
    }

    /**
     * Copies only tag, title and body; the user-info map and sub-type are not carried over, and
     * the caller adds any content intent itself.
     */
    public static Builder create(DeferredNotification notification) {
        return new Builder(notification.getTag())
                .title(notification.getTitle())
                .body(notification.getBody());
    }

    private final Tag tag;
    private final String title;
    private final String body;
    private final PendingIntent contentIntent;
    private final RemoteViews customSmallView;
    private final RemoteViews customLargeView;

    private PushNotification(Builder builder) {
        this.tag = builder.tag;
        this.title = builder.title;
        this.body = builder.body;
        this.contentIntent = builder.contentIntent;
        this.customSmallView = builder.customSmallView;
        this.customLargeView = builder.customLargeView;
    }

    public Tag getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public boolean hasContentIntent() {
        return contentIntent != null;
    }

    @Nullable
    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    /**
     * True if either view is set; Notifications.send then applies both views, so one of them may
     * still be null.
     */
    public boolean hasCustomViews() {
        return customSmallView != null || customLargeView != null;
    }

    @Nullable
    public RemoteViews getCustomSmallView() {
        return customSmallView;
    }

    @Nullable
    public RemoteViews getCustomLargeView() {
        return customLargeView;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag is stored by enum constant name, not by its value string, so renaming a Tag
        // constant stops older parcels from being read.
        dest.writeString(tag == null ? null : tag.name());
        dest.writeString(title);
        dest.writeString(body);
        // The write order here must match the read order in the Parcel constructor field for
        // field.
        dest.writeParcelable(contentIntent, flags);
        dest.writeParcelable(customSmallView, flags);
        dest.writeParcelable(customLargeView, flags);
    }

    public static final Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {

        @Override
        public PushNotification createFromParcel(Parcel source) {
            return new PushNotification(source);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them, passing each parcelable type's
     * own class loader.
     */
    protected PushNotification(Parcel in) {
        this.tag = Tag.valueOf(in.readString());
        this.title = in.readString();
        this.body = in.readString();
        this.contentIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        this.customSmallView = in.readParcelable(RemoteViews.class.getClassLoader());
        this.customLargeView = in.readParcelable(RemoteViews.class.getClassLoader());
    }

    public static class Builder {

        private final Tag tag;

        private String title;
        private String body;
        private PendingIntent contentIntent;
        private RemoteViews customSmallView;
        private RemoteViews customLargeView;

        /**
         * A null tag is replaced by Tag.DEFAULT.
         */
        private Builder(@Nullable Tag tag) {
            if (tag == null) {
                this.tag = Tag.DEFAULT;
            }
            else {
                this.tag = tag;
            }
        }

        /**
         * Null or empty strings are ignored, so an earlier value is kept.
         */
        public Builder title(@Nullable String title) {
            if (!TextUtils.isEmpty(title)) {
                this.title = title;
            }
            return this;
        }

        public Builder body(@Nullable String body) {
            if (!TextUtils.isEmpty(body)) {
                this.body = body;
            }
            return this;
        }

        /**
         * A null argument is ignored rather than clearing an earlier value; NotificationJobService
         * passes null when there is no URL, which leaves the intent unset.
         */
        public Builder contentIntent(@Nullable PendingIntent contentIntent) {
            if (contentIntent != null) {
                this.contentIntent = contentIntent;
            }
            return this;
        }

        public Builder customSmallView(@Nullable RemoteViews remoteViews) {
            if (remoteViews != null) {
                this.customSmallView = remoteViews;
            }
            return this;
        }

        /**
         * The large view is used when the notification is expanded; hasCustomViews() turns true
         * once either view is set.
         */
        public Builder customLargeView(@Nullable RemoteViews remoteViews) {
            if (remoteViews != null) {
                this.customLargeView = remoteViews;
            }
            return this;
        }

        public PushNotification finalise() {
            return new PushNotification(this);
        }
    }
}
