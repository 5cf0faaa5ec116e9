/*
 * Two nullable strings, each read from and written to the app's preferences on every access. A
 * getter returns null when nothing is stored under its key.
 */
package storage

import com.foodsoul.domain.App

/** The delivery terms, kept in the app's preferences. */
object DeliveryInfo {
    private const val KEY_TIME = "time_to_delivery"
    private const val KEY_ORDER = "order_to_delivery"

    var timeToDelivery: String?
        get() = App.instance().preferences.getString(KEY_TIME, null)
        set(value) = App.instance().preferences.edit().putString(KEY_TIME, value).apply()

    var orderToDelivery: String?
        get() = App.instance().preferences.getString(KEY_ORDER, null)
        set(value) = App.instance().preferences.edit().putString(KEY_ORDER, value).apply()
}
