/*
 * Shared helpers for the Robolectric tests that start MainActivity, drain the main looper and read
 * the latest shown dialog's title, message and buttons through the ids of the custom dialog
 * layout. Dialog lookups rely on ShadowDialog's record of shown dialogs. click idles the main
 * looper afterwards, so listeners posted there have run before the caller asserts.
 */
package app

import android.app.Dialog
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.dialog.string
import app.dialogs.PrivacyPolicyDialog
import com.foodsoul.domain.App
import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.dpizzasurgut.R

/** Starts MainActivity from the manifest; with consent already given no privacy dialog shows. */
fun startMainActivity(consentGiven: Boolean = true): MainActivity {
    if (consentGiven) PrivacyPolicyDialog(App.instance()).agree()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

fun shownDialogCount() = ShadowDialog.getShownDialogs().size

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun Dialog.title(): String = findViewById<TextView>(R.id.custom_dialog_title).text.toString()

fun Dialog.message(): String = findViewById<TextView>(R.id.custom_dialog_message).text.toString()

fun Dialog.buttons(): List<Button> {
    val container = findViewById<ViewGroup>(R.id.custom_dialog_button_container)
    // Every child of the button container is cast to Button, so any other view placed there makes
    // this throw.
    return (0 until container.childCount).map { container.getChildAt(it) as Button }
}

fun Dialog.buttonTitles(): List<String> = buttons().map { it.text.toString() }

/** Taps the button with this title and lets the dialog's listeners run. */
fun Dialog.click(title: Int) {
    // first throws NoSuchElementException when no button carries the text that string gives for
    // this resource id.
    buttons().first { it.text.toString() == string(title) }.performClick()
    idleMain()
}
