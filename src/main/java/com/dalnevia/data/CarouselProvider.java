/*
 * Caches one carousel per slot. get answers from the map when the slot is present; otherwise it
 * fetches through DataManager and stores the result. Failures are not cached, so the next get for
 * that slot fetches again.
 */
package com.dalnevia.data;

import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.models.Carousel;

import java.util.HashMap;
import java.util.Map;

public class CarouselProvider {

    private static CarouselProvider shared;
    private final Map<Carousel.Slot, Carousel> carousels = new HashMap<>();

    public static CarouselProvider instance() {
        if (shared == null) shared = new CarouselProvider();
        return shared;
    }

    public void get(final Carousel.Slot slot, final CarouselCallback callback) {
        if (carousels.containsKey(slot)) {
            callback.onComplete(carousels.get(slot));
        } else {
            DataManager.fetchCarousel(slot, new CarouselCallback() {
                @Override
                public void onComplete(Carousel value) {
                    callback.onComplete(value);
                    // Stored only after the caller is notified, and a second get for the same slot
                    // made before a fetch completes starts another fetch.
                    carousels.put(slot, value);
                }

                @Override
                public void onFailure(String error) {
                    callback.onFailure(error);
                }
            });
        }
    }
}
