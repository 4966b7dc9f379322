/*
 * Reads stored orders and tells a callback about the next upcoming one. Orders whose showtime is
 * now or later are fetched and sorted by showtime. If the first one starts within 30 minutes it is
 * reported at once; otherwise a timer reports it 30 minutes before its showtime. When there is no
 * upcoming order, onFailure is called.
 */
package com.dalnevia.data;

import com.dalnevia.OrderCallback;
import com.dalnevia.models.Order;
import com.dalnevia.utils.AppSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrderProvider extends EntityProvider {

    public static List<Order> fetchAllUpComing() {
        // Each check compares against the current time when the predicate runs.
        return InMemoryDataStore.shared().fetchAll(Order.class, order -> order.showtime.compareTo(new Date()) >= 0, new OrderComparator());
    }


    public static void fetchUpcoming(OrderCallback callback) {
        List<Order> orders = fetchAllUpComing();
        if (orders != null && orders.stream().findFirst().isPresent()) {
            Calendar calendar = Calendar.getInstance(AppSettings.getLocale());
            // calendar now holds the current time plus 30 minutes. At 18:00 that is 18:30, so an
            // 18:20 showtime is reported at once and a 19:00 showtime is scheduled for 18:30.
            calendar.add(Calendar.MINUTE, 30);
            Order order = orders.stream().findFirst().get();
            if (order.showtime.before(calendar.getTime())) {
                if (callback != null) {
                    callback.onSuccess(orders.stream().findFirst().get());
                }
            } else {
                calendar.setTime(order.showtime);
                calendar.add(Calendar.MINUTE, -30);
                // The timer thread is not a daemon (false), and the callback runs on it, not on
                // the caller's thread.
                new Timer("ieat_timer", false).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(order);
                        }
                    }
                }, calendar.getTime());
            }
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Deletes every stored Order.
     */
    public static void resetOrderData() {
        InMemoryDataStore.shared().deleteAll(Order.class);
    }
}
