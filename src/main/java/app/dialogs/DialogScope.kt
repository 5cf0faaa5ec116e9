/*
 * Collects what a dialog's init lambda configures; buildDialog reads the buttons, width and
 * gravity after the lambda returns. The extensions below add buttons by string resource, resolved
 * through the app's strings, and every one of them ends in the single member addButton.
 */
package app.dialogs

import android.view.Gravity
import androidx.annotation.StringRes
import app.dialog.string
import com.foodsoul.data.dto.DialogModel
import ru.dpizzasurgut.R

/**
 * The builder that a dialog's init lambda runs on: its buttons in the order added, its width and
 * the gravity of its message.
 */
class DialogScope {
    enum class WidthType { WIDTH_SMALL, WIDTH_WIDE }

    val buttons = mutableListOf<DialogModel>()
    var widthType = WidthType.WIDTH_SMALL
    var gravity = Gravity.CENTER

    /** A button that runs the action, then dismisses the dialog unless dismissOnClick is false. */
    fun addButton(title: String, dismissOnClick: Boolean = true, action: (() -> Unit)? = null) {
        // The model's tag stays null for every button added here.
        buttons.add(DialogModel(title, clickListener = action, dismissDialog = dismissOnClick))
    }
}

fun DialogScope.addButton(
    @StringRes title: Int,
    dismissOnClick: Boolean = true,
    action: (() -> Unit)? = null
) {
    addButton(string(title), dismissOnClick, action)
}

/**
 * Because dismissOnClick keeps its default, this button always closes the dialog after its
 * listener runs.
 */
fun DialogScope.button(@StringRes title: Int, clickListener: (() -> Unit)? = null) {
    addButton(title, action = clickListener)
}

/** The standard button: it runs the action and closes the dialog. */
fun DialogScope.standardButton(action: () -> Unit) {
    addButton(R.string.general_ok, action = action)
}
