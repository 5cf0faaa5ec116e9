/*
 * Checks the dialog helpers on a started MainActivity: button actions and dismissal, the guards
 * against a locked app and a finishing activity, once-only dialogs, the layout of built dialogs
 * and the shop-closed dialog. ShadowDialog keeps one list of shown dialogs, so each test captures
 * a baseline count and asserts differences from it. Once-only dialogs are dismissed and the main
 * looper idled, so their release callbacks run before the next step.
 */
package app.dialog

import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.buttonTitles
import app.buttons
import app.click
import app.dialogs.addButton
import app.idleMain
import app.latestDialog
import app.message
import app.shownDialogCount
import app.startMainActivity
import app.title
import base.ContextOwner
import com.foodsoul.data.dto.DialogModel
import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.dpizzasurgut.R
import state.AppState

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val activity = startMainActivity()

    @Test
    fun buttonsRunTheirActionThenDismissUnlessTold() {
        var calls = 0
        activity.showAttentionMessage("Заказ принят") {
            // dismissOnClick = false keeps the dialog open after the action, and the isShowing
            // check after the first click depends on that.
            addButton(R.string.general_call, dismissOnClick = false, action = { calls++ })
            addButton("Ясно") { calls++ }
        }
        val dialog = latestDialog()
        assertEquals(listOf(string(R.string.general_attention), "Заказ принят"), listOf(dialog.title(), dialog.message()))
        dialog.click(R.string.general_call)
        assertTrue(dialog.isShowing)
        // The second button keeps the default dismissal, so its click both counts and closes;
        // calls reaching 2 shows that each action ran exactly once.
        dialog.buttons()[1].performClick()
        assertEquals(2, calls)
        assertFalse(dialog.isShowing)

        // showDialog is also reachable from any ContextOwner, here one whose context is the
        // activity.
        object : ContextOwner {
            override val context = activity
        }.showDialog("Заголовок", "Текст")
        assertEquals(listOf("Заголовок", "Текст"), listOf(latestDialog().title(), latestDialog().message()))
    }

    @Test
    fun nothingShowsWhileLockedOrOnAFinishingActivity() {
        val shown = shownDialogCount()
        // Both calls made while locked and both made after finish must add nothing, so the count
        // ends at the baseline.
        AppState.setLocked(true)
        activity.showAttentionDialog(R.string.error_find_client)
        activity.showMessageDialogOnce(R.string.error_find_client)
        AppState.setLocked(false)
        activity.finish()
        activity.showAttentionMessage("Текст")
        activity.showMessageDialogOnce(R.string.error_find_client)
        assertEquals(shown, shownDialogCount())
    }

    @Test
    fun onceDialogsShowAgainOnlyAfterDismissCancelOrDestroy() {
        val shown = shownDialogCount()
        activity.showMessageDialogOnce(R.string.error_work_time)
        // A second call with the same text while the first dialog is still showing adds nothing:
        // the count is baseline + 1.
        activity.showMessageDialogOnce(R.string.error_work_time)
        assertEquals(shown + 1, shownDialogCount())
        latestDialog().dismiss()
        // Idling lets the dismiss listener free the text before the next once call; cancel is
        // checked the same way below.
        idleMain()
        activity.showMessageDialogOnce(R.string.error_work_time)
        latestDialog().cancel()
        idleMain()

        activity.showFormattedDialogOnce(R.string.error_find_item, "Пепперони")
        // A different argument still counts as the same dialog, so the second call shows nothing
        // and the message keeps the first name; the count is now baseline + 3.
        activity.showFormattedDialogOnce(R.string.error_find_item, "Маргарита")
        assertEquals(shown + 3, shownDialogCount())
        assertEquals(String.format(string(R.string.error_find_item), "Пепперони"), latestDialog().message())
        latestDialog().dismiss()
        idleMain()

        val destroyed = Robolectric.buildActivity(MainActivity::class.java).setup()
        destroyed.get().showMessageDialogOnce(R.string.error_work_time)
        // Destroying the other activity must release its once dialog, so the call on activity
        // shows again: 3 + 1 on the destroyed one + 1 here = baseline + 5.
        destroyed.destroy()
        idleMain()
        activity.showMessageDialogOnce(R.string.error_work_time)
        assertEquals(shown + 5, shownDialogCount())
        latestDialog().dismiss()
        idleMain()
    }

    @Test
    fun builtDialogsHoldTheCustomViewAndButtonStack() {
        val view = TextView(activity)
        val dialog = activity.createCustomViewDialog("Заголовок", view) { addButton("Ясно") }
        // createCustomViewDialog builds the dialog without showing it.
        assertFalse(dialog.isShowing)
        val content = view.parent as ViewGroup
        assertEquals(R.id.custom_dialog_content_container, content.id)
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        // The custom view gets spacing_big above and below, and the content container's parent is
        // dialog_width wide.
        assertEquals(listOf(dimen(R.dimen.spacing_big), dimen(R.dimen.spacing_big)), listOf(params.topMargin, params.bottomMargin))
        assertEquals(dimen(R.dimen.dialog_width), (content.parent as ViewGroup).layoutParams.width)

        val container = LinearLayout(activity)
        val height = addDialogButtons(container, List(3) { DialogModel("Кнопка $it") }) {}
        // The returned height counts margins only between buttons: 3 buttons give 3 button heights
        // plus 2 margins, because the last button's bottom margin is 0.
        assertEquals(3 * dimen(R.dimen.dialog_button_height) + 2 * dimen(R.dimen.dialog_button_margin_bottom), height)
        assertEquals(0, (container.getChildAt(2).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
    }

    @Test
    fun shopClosedOpensTheScheduleOnlyFromAScheduleHost() {
        activity.showShopClosedDialog()
        val dialog = latestDialog()
        assertEquals(string(R.string.error_shop_closed), dialog.message())
        assertEquals(listOf(string(R.string.about_schedule), string(R.string.general_ok)), dialog.buttonTitles())
        dialog.click(R.string.about_schedule)
        assertFalse(dialog.isShowing)
        val screens = activity.findViewById<ViewGroup>(R.id.main_container)
        // The schedule button closes the dialog and pushes the schedule screen as the second child
        // of main_container; back pops it, leaving one child.
        assertEquals(R.id.schedule_screen, screens.getChildAt(1).id)
        activity.navigator().back()
        assertEquals(1, screens.childCount)

        // A themed wrapper around the activity is not itself a MainActivity, and here the dialog
        // offers only OK.
        ContextThemeWrapper(activity, R.style.AppTheme).showShopClosedDialog()
        assertEquals(listOf(string(R.string.general_ok)), latestDialog().buttonTitles())
        latestDialog().click(R.string.general_ok)
        assertFalse(latestDialog().isShowing)
    }
}
