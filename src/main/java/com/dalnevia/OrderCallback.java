/*
 * Receives an order request's result: the order on success, nothing on failure.
 */
package com.dalnevia;

import com.dalnevia.models.Order;

public interface OrderCallback {
    void onSuccess(Order order);
    void onFailure();
}
