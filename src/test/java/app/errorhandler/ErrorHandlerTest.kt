/*
 * Checks ErrorHandler through what it leaves behind on a started MainActivity: throwables logged
 * under the tag Crashlytics, dialogs recorded by ShadowDialog, the screens in main_container,
 * stored preferences and the handler's basket. Each error type has its own message and buttons,
 * and some also navigate, empty the basket or clear the session. reports lists those logged
 * throwables, and format builds an expected text from a resource and its arguments.
 */
package app.errorhandler

import android.content.ActivityNotFoundException
import android.view.ViewGroup
import app.buttonTitles
import app.click
import app.dialog.string
import app.latestDialog
import app.message
import app.shownDialogCount
import app.startMainActivity
import app.title
import com.foodsoul.domain.App
import com.foodsoul.domain.exception.CartNotArrayException
import com.foodsoul.domain.exception.ChainNotWorkException
import com.foodsoul.domain.exception.DebugErrorException
import com.foodsoul.domain.exception.DeprecatedApiException
import com.foodsoul.domain.exception.DeviceBlockedException
import com.foodsoul.domain.exception.FindItemException
import com.foodsoul.domain.exception.FoodNotStockException
import com.foodsoul.domain.exception.InfoDeliveryException
import com.foodsoul.domain.exception.PickupsNotWorkException
import com.foodsoul.domain.exception.ServerException
import com.foodsoul.domain.exception.SessionNotFountException
import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.dpizzasurgut.R
import storage.DeliveryInfo
import storage.Session

@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {
    private val activity = startMainActivity()
    private val handler = ErrorHandler()
    /**
     * screens is read once, and the tests count its children to detect navigation.
     */
    private val screens = activity.findViewById<ViewGroup>(R.id.main_container)

    private fun reports() = ShadowLog.getLogsForTag("Crashlytics").map { it.throwable }

    private fun format(res: Int, vararg args: Any) = String.format(string(res), *args)

    @Test
    fun errorsAreReportedAndShownButDebugAndEmptyTexts() {
        val error = ChainNotWorkException()
        handler.handleError(error)
        handler.handleError(DebugErrorException("отладка"))
        // Only the first error is reported; the debug error is not reported and not shown, since
        // the latest dialog still carries the first error's text.
        assertEquals(listOf(error), reports())
        assertEquals(string(R.string.error_firm_off), latestDialog().message())
        assertEquals(listOf(string(R.string.general_close)), latestDialog().buttonTitles())

        val shown = shownDialogCount()
        // A server error with empty text shows nothing, so the count stays at the baseline.
        handler.handleError(ServerException(""))
        assertEquals(shown, shownDialogCount())

        handler.handleError(DeprecatedApiException())
        assertEquals(string(R.string.error_not_support_api), latestDialog().message())
        // The unsupported-API dialog ignores back.
        latestDialog().onBackPressed()
        assertTrue(latestDialog().isShowing)
    }

    @Test
    fun basketIsEmptiedOnCloseAndSessionIsResetSilently() {
        handler.basket.lines.add("Пепперони")
        handler.handleError(CartNotArrayException())
        // The basket keeps its line while the dialog is open and is emptied only when Close is
        // tapped.
        assertEquals(1, handler.basket.lines.size)
        latestDialog().click(R.string.general_close)
        assertTrue(handler.basket.lines.isEmpty())

        Session.setCurrent("token")
        val shown = shownDialogCount()
        handler.handleError(SessionNotFountException())
        // The session error removes the stored session preference and shows no dialog.
        assertNull(App.instance().preferences.getString("session", null))
        assertEquals(shown, shownDialogCount())
    }

    @Test
    fun screenErrorsNavigateThenShowTheirText() {
        activity.showAboutScheduleAsScreen()
        handler.handleError(FindItemException("Пепперони"))
        // The item error brings main_container back to a single screen before showing its text,
        // formatted with the item name.
        assertEquals(1, screens.childCount)
        assertEquals(format(R.string.error_find_item, "Пепперони"), latestDialog().message())

        activity.showAboutScheduleAsScreen()
        handler.handleError(FoodNotStockException("Маргарита", 1, 3))
        // The need-count text takes the name and then both numbers, in that order.
        assertEquals(format(R.string.server_error_need_count, "Маргарита", 1, 3), latestDialog().message())

        DeliveryInfo.timeToDelivery = "60 минут"
        DeliveryInfo.orderToDelivery = "500 ₽"
        // Two pushed screens are also reduced to one, and the delivery text takes the time and the
        // order values set in DeliveryInfo.
        repeat(2) { activity.showAboutScheduleAsScreen() }
        handler.handleError(InfoDeliveryException())
        assertEquals(1, screens.childCount)
        assertEquals(format(R.string.error_info_delivery, "60 минут", "500 ₽"), latestDialog().message())

        activity.showAboutScheduleAsScreen()
        handler.handleError(PickupsNotWorkException("Самовывоз не работает"))
        assertEquals(1, screens.childCount)
        // Pickup errors show their own text unchanged.
        assertEquals("Самовывоз не работает", latestDialog().message())
    }

    @Test
    fun blockedDeviceOffersTheCallOnlyWithIdAndPhone() {
        handler.handleError(DeviceBlockedException("42", "+79000000000"))
        val dialog = latestDialog()
        assertEquals(format(R.string.error_user_blocked, 42), dialog.message())
        assertEquals(listOf(string(R.string.general_call), string(R.string.general_close)), dialog.buttonTitles())
        dialog.click(R.string.general_call)
        // Call dials the given number through a tel: URI and leaves the dialog open.
        assertEquals("tel:+79000000000", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(dialog.isShowing)

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        dialog.click(R.string.general_call)
        // With no dialer available, the call shows a new error dialog and reports
        // ActivityNotFoundException.
        assertEquals(string(R.string.error_not_call_applications), latestDialog().message())
        assertTrue(reports().last() is ActivityNotFoundException)

        handler.handleError(DeviceBlockedException("abc", "+79000000000"))
        // A non-numeric id appears as -1 in the formatted title, and the call button is left out.
        assertEquals(format(R.string.error_user_blocked, -1), latestDialog().title())
        assertEquals(listOf(string(R.string.general_close)), latestDialog().buttonTitles())
        // A null phone also leaves out the call button.
        handler.handleError(DeviceBlockedException("42", null))
        assertEquals(listOf(string(R.string.general_close)), latestDialog().buttonTitles())
    }

    @Test
    fun withoutALiveMainActivityErrorsAreOnlyReported() {
        // After another MainActivity is built and destroyed, no current activity remains, so the
        // error is only reported: no new dialog and one report.
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        val shown = shownDialogCount()
        handler.handleError(ChainNotWorkException())
        assertEquals(shown, shownDialogCount())
        assertEquals(1, reports().size)
    }
}
