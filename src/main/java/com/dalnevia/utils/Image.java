/*
 * Helpers for tinting image views and loading remote images into them with Glide, using the
 * application context so loads follow the application lifecycle rather than one screen's.
 */
package com.dalnevia.utils;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalnevia.Application;

public class Image {


    /**
     * color is a color resource id, resolved without a theme and applied with SRC_IN, so it
     * replaces the image's colors while keeping its alpha shape.
     */
    public static void setColorFilter(ImageView imageView, int color, Resources resources) {

        if (imageView != null) {
            imageView.setColorFilter(ResourcesCompat.getColor(resources, color, null), PorterDuff.Mode.SRC_IN);
        }
    }

    public static void clearColorFilter(ImageView imageView) {

        if (imageView != null) {
            imageView.setColorFilter(null);
        }
    }

    /**
     * A null or empty url shows the placeholder straight away; otherwise the placeholder shows
     * while loading and on error. imageView must be non-null in the empty-url case.
     */
    public static void lazyload(String url, ImageView imageView, int placeholderId) {

        if (null == url || url.isEmpty()) {
            imageView.setImageResource(placeholderId);
        }
        else {

            try {
                Glide
                        .with(Application.getContext())
                        .load(url)
                        .placeholder(placeholderId)
                        .error(placeholderId)
                        .fitCenter()
                        .into(imageView);
            } catch (IllegalArgumentException exception) {
                //IGNORE: the load could not be started, the view is left as it is.
            }
        }
    }


    /**
     * Without a placeholder, the view's visibility reports the outcome: hidden on failure, shown
     * once loaded. Null or empty urls leave the view untouched. Both callbacks return false so
     * Glide still applies its default handling, such as setting the drawable.
     */
    public static void lazyload(String url, ImageView imageView) {

        if (null != url && !url.isEmpty()) {

            try {
                Glide
                        .with(Application.getContext())
                        .load(url)
                        .fitCenter()
                        .dontTransform()
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                imageView.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                imageView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .into(imageView);
            } catch (IllegalArgumentException exception) {
                //IGNORE: the load could not be started, the view is left as it is.
            }
        }
    }
}
