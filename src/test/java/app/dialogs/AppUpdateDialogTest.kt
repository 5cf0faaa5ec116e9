/*
 * Checks AppUpdateDialog on a started MainActivity. A forced update ignores back and its refresh
 * opens the store page, an optional one closes on hide or on back, and a refresh that no activity
 * can handle shows a toast and sends one report. The started intent is read from the activity's
 * shadow, and reports are read from the log under the tag Crashlytics.
 */
package app.dialogs

import android.content.ActivityNotFoundException
import app.buttonTitles
import app.click
import app.dialog.string
import app.latestDialog
import app.message
import app.startMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import ru.dpizzasurgut.R

@RunWith(RobolectricTestRunner::class)
class AppUpdateDialogTest {
    private val activity = startMainActivity()

    @Test
    fun forcedUpdateOpensTheStorePageAndIgnoresBack() {
        AppUpdateDialog(activity, R.string.error_not_support_api, true).show()
        val dialog = latestDialog()
        assertEquals(string(R.string.error_not_support_api), dialog.message())
        assertEquals(listOf(string(R.string.general_refresh), string(R.string.general_hide)), dialog.buttonTitles())
        // With true as the last constructor argument, back leaves the dialog showing; with false,
        // as in the next test, back closes it.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.click(R.string.general_refresh)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("https://play.google.com/store/apps/details?id=ru.dpizzasurgut", intent.dataString)
    }

    @Test
    fun hideClosesAndBackCancelsAnOptionalUpdate() {
        AppUpdateDialog(activity, "Вышла новая версия", false).show()
        latestDialog().click(R.string.general_hide)
        assertFalse(latestDialog().isShowing)
        AppUpdateDialog(activity, "Вышла новая версия", false).show()
        latestDialog().onBackPressed()
        assertFalse(latestDialog().isShowing)
    }

    @Test
    fun withoutAStoreAppRefreshToastsAndReports() {
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // no activity resolves, which leads to the toast and the single report.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        AppUpdateDialog(activity, R.string.error_not_support_api, true).show()
        latestDialog().click(R.string.general_refresh)
        assertEquals(string(R.string.error_not_found_application), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").single().throwable is ActivityNotFoundException)
    }
}
