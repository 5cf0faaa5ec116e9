/*
 * Turns errors thrown elsewhere in the app into user feedback on the current main activity.
 * handleError logs each error to Crashlytics except the debug type. It then picks a branch by
 * exception type. Most branches build a message and pass it to showMessageDialog or
 * showMessageResDialog, which show a non-cancelable attention dialog with one close button whose
 * action is the given consumer. Some branches also navigate back, clear the cart or session, or
 * call onDeliveryUnavailable. Nothing is shown when no MainActivity is current.
 */
package app.errorhandler

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import app.dialog.StringResources
import app.dialog.showAttentionDialog
import app.dialog.showAttentionMessage
import app.dialog.showDialog
import app.dialog.showResDialog
import app.dialogs.AppUpdateDialog
import app.dialogs.addButton
import cart.Basket
import com.crashlytics.CrashlyticsManager
import com.foodsoul.domain.App
import com.foodsoul.domain.exception.CartNotArrayException
import com.foodsoul.domain.exception.ChainNotWorkException
import com.foodsoul.domain.exception.ClientNoFoundException
import com.foodsoul.domain.exception.DebugErrorException
import com.foodsoul.domain.exception.DeprecatedApiException
import com.foodsoul.domain.exception.DeviceBlockedException
import com.foodsoul.domain.exception.DistrictsNotWorkException
import com.foodsoul.domain.exception.EmptyFoodException
import com.foodsoul.domain.exception.FindItemException
import com.foodsoul.domain.exception.FindLocationException
import com.foodsoul.domain.exception.FindOrderInLastDaysException
import com.foodsoul.domain.exception.FoodNotStockException
import com.foodsoul.domain.exception.IncorrectPhoneException
import com.foodsoul.domain.exception.InfoDeliveryException
import com.foodsoul.domain.exception.LimitConnectionsException
import com.foodsoul.domain.exception.LimitIntervalException
import com.foodsoul.domain.exception.PickupsNotWorkException
import com.foodsoul.domain.exception.ServerException
import com.foodsoul.domain.exception.SessionNotFountException
import com.foodsoul.domain.exception.UnknownException
import com.foodsoul.domain.exception.WorkTimeException
import com.foodsoul.domain.exception.WrongCaptchaException
import com.foodsoul.presentation.feature.main.activity.MainActivity
import javax.inject.Inject
import ru.dpizzasurgut.R
import storage.DeliveryInfo
import storage.Session

/**
 * Each instance gets its basket injected on construction, so the application component must
 * already exist when one is created.
 */
class ErrorHandler {
    private val defaultCloseAction = { context: Context ->
    }

    @Inject
    lateinit var basket: Basket

    init {
        // Injection must finish before handleError runs, because the cart-format branch calls
        // basket.clear() in its close action.
        App.instance().component().inject(this)
    }

    private val isCancelable: Boolean
        get() = false

    fun handleError(error: Throwable) {
        // Debug errors return here, before Crashlytics logging and before any dialog.
        if (error is DebugErrorException) {
            return
        }

        // Logging happens before any UI check, so errors are recorded even when no activity is
        // available to show them.
        CrashlyticsManager.logThrowable(error)

        // The when has no else, so exception types not listed are only logged. Only the first
        // matching branch runs.
        when (error) {
            is DeviceBlockedException -> {
                showDeviceBlockedError(error.userId, error.phone)
            }
            is ChainNotWorkException -> {
                showMessageResDialog(R.string.error_firm_off, { })
            }
            is DebugErrorException -> {
                showDebugError(error)
            }
            is DeprecatedApiException -> {
                showApiNotSupportedError()
            }
            is FindItemException -> {
                showFindItemError(error)
            }
            is FindLocationException -> {
                showMessageResDialog(
                    R.string.error_find_district_branch,
                    { }
                )
            }
            is ClientNoFoundException -> {
                showMessageResDialog(R.string.error_find_client, { })
            }
            is InfoDeliveryException -> {
                showInfoDeliveryError()
            }
            is CartNotArrayException -> {
                // Closing this dialog empties the cart.
                showMessageResDialog(R.string.error_cart_not_array) { context ->
                    basket.clear()
                }
            }
            is WorkTimeException -> {
                showMessageResDialog(R.string.error_work_time, { })
            }
            is LimitConnectionsException -> {
                showMessageResDialog(
                    R.string.error_limit_connections,
                    { }
                )
            }
            is LimitIntervalException -> {
                // Uses the exception's own message; a null or empty message means no dialog at
                // all.
                showMessageDialog(error.message, null)
            }
            is UnknownException -> {
                showUnknownError(error)
            }
            is FindOrderInLastDaysException -> {
                // A null consumer means the close button runs no extra action.
                showMessageResDialog(R.string.error_find_order_in_last_days, null)
            }
            is FoodNotStockException -> {
                showFoodNotStockError(error)
            }
            is EmptyFoodException -> {
                showMessageResDialog(R.string.error_empty_foods, { })
            }
            is IncorrectPhoneException -> {
                showMessageResDialog(R.string.error_incorrect_phone, null)
            }
            is WrongCaptchaException -> {
                showMessageResDialog(R.string.general_error_captcha, null)
            }
            is SessionNotFountException -> {
                // The session is dropped without telling the user.
                clearSession()
            }
            is ServerException -> {
                showMessageDialog(error.message, null)
            }
            is PickupsNotWorkException,
            is DistrictsNotWorkException -> {
                // The dialog is requested first and the delivery callback runs after it. Both are
                // skipped when no activity is current.
                showMessageDialog(error.message, { })
                val activity = MainActivity.current() ?: return

                activity.onDeliveryUnavailable()
            }
        }
    }

    private fun clearSession() {
        // Setting the current session to null is the whole effect of this helper.
        Session.setCurrent(null)
    }

    private fun showDebugError(throwable: DebugErrorException) {
        val message = String.format(StringResources.getString(R.string.error_debug), throwable.message)

        showMessageDialog(message, { })
    }

    /**
     * Pops one screen and then explains that an item could not be found. With no current activity,
     * neither step happens.
     */
    private fun showFindItemError(throwable: FindItemException) {
        val activity = MainActivity.current() ?: return

        activity.navigator().back()
        val message = String.format(StringResources.getString(R.string.error_find_item), throwable.message)
        showMessageDialog(message, { })
    }

    /**
     * Fills the delivery message from the DeliveryInfo values at the time of the error. It then
     * returns to the root screen before showing the message.
     */
    private fun showInfoDeliveryError() {
        val activity = MainActivity.current() ?: return

        val timeToDelivery = DeliveryInfo.timeToDelivery
        val orderToDelivery = DeliveryInfo.orderToDelivery
        val message =
            String.format(StringResources.getString(R.string.error_info_delivery), timeToDelivery, orderToDelivery)
        // Navigation happens before the dialog is shown, so the dialog appears over the root
        // screen.
        activity.navigator().backToRoot()
        showMessageDialog(message, { })
    }

    private fun showFoodNotStockError(throwable: FoodNotStockException) {
        val activity = MainActivity.current() ?: return

        activity.navigator().back()
        // Format arguments are passed in the order food name, available count, needed count, to
        // match the resource string's placeholders.
        val message = String.format(
            StringResources.getString(R.string.server_error_need_count),
            throwable.foodName,
            throwable.count,
            throwable.needCount
        )
        showMessageDialog(message, { })
    }

    private fun showUnknownError(throwable: UnknownException) {
        val message = String.format(StringResources.getString(R.string.error_unknown), throwable.message)

        showMessageDialog(message, { })
    }

    private fun showDeviceBlockedError(userId: String?, phone: String?) {
        val activity = MainActivity.current() ?: return

        // The id must parse as an integer; for example "42" gives 42, while null or "abc" gives
        // -1, which then selects the plain dialog below.
        val userIdInt = userId?.toIntOrNull() ?: -1
        val message = String.format(StringResources.getString(R.string.error_user_blocked), userIdInt)

        // A call button is offered only when both a numeric id and a non-empty phone exist.
        // Otherwise the user gets a dialog with a close button only.
        if (userIdInt == -1 || phone.isNullOrEmpty()) {
            activity.showDialog(message) {
                addButton(R.string.general_close, action = { defaultCloseAction(activity) })
            }
        } else {
            activity.showAttentionMessage(message, isCancelable) {
                // dismissOnClick is false so the blocked-user dialog stays on screen after the
                // dialer opens.
                addButton(R.string.general_call, dismissOnClick = false, action = {
                    try {
                        // ACTION_VIEW with a tel: URI opens a dialer with the number filled in,
                        // without placing the call.
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse("tel:$phone")
                        }
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        activity.showResDialog(R.string.error_not_call_applications) { }
                        CrashlyticsManager.logThrowable(e)
                    }
                })
                addButton(R.string.general_close, action = { defaultCloseAction(activity) })
            }
        }
    }

    private fun showMessageDialog(message: String?, closeConsumer: ((Context) -> Unit)?) {
        // Null or empty messages show nothing. The activity check comes after, so an empty message
        // returns even when an activity exists.
        if (message.isNullOrEmpty()) return

        val activity = MainActivity.current() ?: return

        activity.showAttentionMessage(message, isCancelable) {
            addButton(R.string.general_close, action = { closeConsumer?.invoke(activity) })
        }
    }

    @Suppress("SameParameterValue")
    private fun showMessageResDialog(@StringRes stringResId: Int, closeConsumer: ((Context) -> Unit)?) {
        val activity = MainActivity.current() ?: return

        // Skips showing a dialog on an activity that is finishing or already destroyed. This check
        // is done only here, not in showMessageDialog.
        if (activity.isDestroyed || activity.isFinishing) return

        activity.showAttentionDialog(stringResId, isCancelable) {
            addButton(R.string.general_close, action = { closeConsumer?.invoke(activity) })
        }
    }

    private fun showApiNotSupportedError() {
        val activity = MainActivity.current() ?: return
        // The update dialog is built on the current activity with the unsupported-API text. It is
        // shown at once, with no close consumer.
        val dialog = AppUpdateDialog(activity, R.string.error_not_support_api, true)

        dialog.show()
    }
}
