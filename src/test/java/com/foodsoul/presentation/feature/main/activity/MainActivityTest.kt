/*
 * Checks MainActivity at start-up: the root screen text, its registration as MainActivity.current
 * until destroy, and the privacy dialog shown while no consent is stored. Read opens the policy
 * URL and shows a new dialog. Agree closes the dialog and stores consent, so later starts show
 * nothing.
 */
package com.foodsoul.presentation.feature.main.activity

import android.content.Intent
import android.widget.TextView
import app.buttonTitles
import app.click
import app.dialog.string
import app.latestDialog
import app.message
import app.shownDialogCount
import app.startMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dpizzasurgut.R

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsRootScreenAndAsksForConsent() {
        // The activity is built directly rather than through startMainActivity, so no consent is
        // given and the privacy dialog appears.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val rootScreen = activity.findViewById<TextView>(R.id.root_screen).text.toString()
        val dialog = latestDialog()
        println("MainActivity shows: $rootScreen; dialog: ${dialog.message()} ${dialog.buttonTitles()}")

        assertEquals(string(R.string.root_screen_title), rootScreen)
        assertSame(activity, MainActivity.current())
        assertTrue(dialog.isShowing)
        assertEquals(string(R.string.politic_privacy_text), dialog.message())
        controller.destroy()
        assertNull(MainActivity.current())
    }

    @Test
    fun readOpensPolicyAndAgreeEndsTheQuestion() {
        val activity = startMainActivity(consentGiven = false)
        val dialog = latestDialog()
        assertEquals(
            listOf(string(R.string.politic_privacy_read), string(R.string.politic_privacy_agree)),
            dialog.buttonTitles()
        )

        dialog.click(R.string.politic_privacy_read)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(string(R.string.politic_privacy_url), intent.dataString)
        val again = latestDialog()
        // Read leaves the question open through a new dialog instance.
        assertNotSame(dialog, again)
        assertTrue(again.isShowing)

        again.click(R.string.politic_privacy_agree)
        assertFalse(again.isShowing)
        val shown = shownDialogCount()
        // After agree, a fresh start adds no dialog even with consentGiven = false.
        startMainActivity(consentGiven = false)
        assertEquals(shown, shownDialogCount())
    }
}
