/*
 * Reports a promotion result, or an error message when the request fails.
 */
package com.dalnevia.data;

import com.dalnevia.models.Promotion;

public interface PromotionCallback {
    void onComplete(Promotion promotions);
    void onFailure(String error);
}
