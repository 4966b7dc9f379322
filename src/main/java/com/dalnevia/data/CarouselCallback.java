/*
 * Receives either the fetched carousel or a failure message.
 */
package com.dalnevia.data;

import com.dalnevia.models.Carousel;

public interface CarouselCallback {
    void onComplete(Carousel carousel);

    void onFailure(String message);
}
