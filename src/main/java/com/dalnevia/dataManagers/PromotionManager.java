/*
 * Keeps an in-memory map of promotions keyed by slot string and serves single promotions through a
 * fetch-then-fallback path. addPromotions seeds the map in bulk. getPromotion always asks
 * DataManager first and stores each successful result in the map. Only when that fetch fails does
 * it answer from the map, so the map holds the last known promotion per slot. The shared instance
 * is created lazily on the first call to instance().
 */
package com.dalnevia.dataManagers;

import com.dalnevia.data.PromotionCallback;
import com.dalnevia.models.Promotion;
import com.dalnevia.utils.VoxLog;

import java.util.HashMap;
import java.util.List;

public class PromotionManager {

    private static PromotionManager singleton;

    private final HashMap<String, Promotion> promotions = new HashMap<>();

    /**
     * Creates the shared instance on first use and returns the same one on every later call.
     */
    public static PromotionManager instance() {
        if (singleton == null) {
            singleton = new PromotionManager();
        }
        return singleton;
    }

    public void addPromotions(List<Promotion> promotions) {
        for (Promotion promotion : promotions) {
            // A later promotion with the same slot replaces an earlier one, so the last one in the
            // list wins.
            this.promotions.put(promotion.getSlot(), promotion);
        }
    }

    public void getPromotion(Promotion.Slot promotionSlot, PromotionCallback promotionCallback) {

        DataManager.fetchPromotions(promotionSlot, new PromotionCallback() {
            @Override
            public void onComplete(Promotion promotion) {
                // Storing the fresh result lets a later failed fetch for this slot still answer
                // with it.
                promotions.put(promotionSlot.getPosition(), promotion);
                promotionCallback.onComplete(promotion);
            }

            @Override
            public void onFailure(String message) {
                // Fetched promotions are cached under the slot asked for; bulk ones under their
                // slot string, which the server sets to that same position string.
                Promotion promotion = promotions.get(promotionSlot.getPosition());
                if (promotion != null) {
                    promotionCallback.onComplete(promotion);
                } else {
                    promotionCallback.onFailure(message);
                    VoxLog.log(String.format("Promotion endpoint failed with error %s", message));
                }
            }
        });
    }
}
