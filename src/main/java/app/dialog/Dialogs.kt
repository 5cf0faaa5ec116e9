/*
 * Builds and shows the app's alert dialogs. Every show path first checks the AppState lock and,
 * for an activity, that it is not finishing or destroyed. It then passes a title, a message, an
 * optional custom view and a DialogScope init lambda to buildDialog, which inflates the shared
 * layout, fills it and wires the buttons. The "once" variants also hash the title and message into
 * a key held in shownDialogKeys, skip a call whose key is still there, and drop the key when the
 * dialog is dismissed, cancelled or its activity destroyed. The ContextOwner variants forward to
 * the same Context functions.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.dialogs.DialogScope
import app.dialogs.button
import app.dialogs.standardButton
import base.ContextOwner
import com.foodsoul.data.dto.DialogModel
import ru.dpizzasurgut.R
import schedule.ScheduleHost
import state.AppState
import theme.ThemeDrawables

/**
 * Holds the keys of "once" dialogs that are showing now. It is shared by every context in the
 * process, and entries leave only through the dismiss or cancel listeners; a dialog is dismissed
 * when its activity is destroyed.
 */
private val shownDialogKeys = mutableListOf<Int>()

/**
 * The title is always the general attention string. A null resource leaves the message null, so
 * buildDialog hides the message view and only the title and buttons remain.
 */
fun Context.showAttentionDialog(
    @StringRes messageInt: Int? = null,
    cancelable: Boolean = true,
    init: (DialogScope.() -> Unit)? = null
) {
    showDialog(
        string(R.string.general_attention),
        messageInt?.let { string(it) },
        cancelable,
        null,
        init
    )
}

/**
 * With no resource given, the shop-closed text is used. Buttons are added in order, so the
 * schedule button, when present, comes before the OK button, whose empty action just closes the
 * dialog.
 */
fun Context.showShopClosedDialog(@StringRes messageRes: Int? = null) {
    showAttentionDialog(messageRes ?: R.string.error_shop_closed) {
        // Кнопка about_schedule добавляется только если Context реализует ScheduleHost
        if (this@showShopClosedDialog is ScheduleHost) {
            // button keeps dismissOnClick at its default of true, so opening the schedule screen
            // also closes this dialog.
            button(
                title = R.string.about_schedule,
                clickListener = { this@showShopClosedDialog.showAboutScheduleAsScreen() }
            )
        }
        standardButton {}
    }
}

fun ContextOwner.showShopClosedDialog(@StringRes messageRes: Int? = null) {
    context.showShopClosedDialog(messageRes)
}

/**
 * Unlike the Context version, the title and message cannot be null here, and no custom view is
 * passed.
 */
fun ContextOwner.showDialog(
    title: String,
    message: String,
    cancelable: Boolean = true,
    init: (DialogScope.() -> Unit)? = null
) {
    context.showDialog(title, message, cancelable, null, init)
}

/**
 * Every text may be null. With neither a title nor a message, buildDialog hides the title as well,
 * which leaves only the custom view and the buttons.
 */
fun Context.showDialog(
    title: String? = null,
    message: String? = null,
    cancelable: Boolean = true,
    customContainer: View? = null,
    init: (DialogScope.() -> Unit)? = null
) {
    // While the app state is locked, no dialog is shown.
    if (AppState.isLocked()) {
        return
    }
    //если контекст является активити, тогда проверяем состояние активити, иначе не проверяем
    (this as? Activity)?.let {
        if (it.isFinishing || it.isDestroyed) return
    }
    // Any exception from show() goes to the caller.
    buildDialog(this, title, message, cancelable, customContainer, init).show()
}

/**
 * Same as showAttentionDialog, but it takes a ready string, such as one already formatted, instead
 * of a resource.
 */
fun Context.showAttentionMessage(
    message: String? = null,
    cancelable: Boolean = true,
    init: (DialogScope.() -> Unit)? = null
) {
    showDialog(string(R.string.general_attention), message, cancelable, null, init)
}

/**
 * The strings come from the app-wide resources through string(), not from the owner's context;
 * only the showing happens on the owner's context.
 */
fun ContextOwner.showAttentionDialog(
    @StringRes messageInt: Int? = null,
    cancelable: Boolean = true,
    init: (DialogScope.() -> Unit)? = null
) {
    context.showDialog(
        string(R.string.general_attention),
        messageInt?.let { string(it) },
        cancelable,
        null,
        init
    )
}

fun ContextOwner.showAttentionMessage(
    message: String? = null,
    cancelable: Boolean = true,
    init: (DialogScope.() -> Unit)? = null
) {
    context.showDialog(string(R.string.general_attention), message, cancelable, null, init)
}

/**
 * Shows nothing while a dialog with the same key is still on screen. Unlike showDialog, nothing at
 * all is shown on a context that is not an activity. A show() that throws is logged instead of
 * reaching the caller.
 */
fun Context.showMessageDialogOnce(
    @StringRes messageInt: Int? = null,
    cancelable: Boolean = true,
    init: (DialogScope.() -> Unit)? = null
) {
    if (AppState.isLocked()) {
        return
    }

    val key = dialogKey(
        string(R.string.general_attention),
        messageInt?.let { string(it) } ?: "",
        null
    )
    //диалог показываем только в активити, которая не завершается и не уничтожена
    (this as? Activity)?.let { activity ->
        if (!activity.isFinishing && !activity.isDestroyed) {
            // An equal key means a dialog with the same title and message is still showing, so
            // this call returns without building anything.
            if (shownDialogKeys.contains(key)) {
                return
            }
            // createMessageDialog only builds the dialog, so the listeners below are attached
            // before show() and no dismissal can happen before they are in place.
            createMessageDialog(
                title = string(R.string.general_attention),
                message = messageInt?.let { string(it) },
                cancelable = cancelable,
                customContainer = null,
                init = init
            ).apply {
                // Dismiss and cancel both remove the key. Removing a key that is not in the list
                // does nothing.
                setOnDismissListener {
                    shownDialogKeys.remove(key)
                }
                setOnCancelListener {
                    shownDialogKeys.remove(key)
                }
                // A dialog still showing when its activity is destroyed is dismissed then, so
                // that its key leaves the list.
                (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) dismiss()
                })
            }.let {
                try {
                    it.show()
                    // The key is added only after show() returns, so a failed show leaves no entry
                    // that would block later calls.
                    shownDialogKeys.add(key)
                } catch (t: Throwable) {
                    // Only the throwable's message is logged, or a fixed text when it has none.
                    // The call then returns normally.
                    Log.e("DialogExt", t.message ?: "dialog.show()")
                }
            }
        }
    }
}

/**
 * Each step computes key + 31 * key + hash, which is 32 * key + hash, and Int overflow wraps
 * silently. For example, title hash 1, message hash 2 and no view give 1, then 34, then 1088. A
 * null and an empty string both hash to 0, so different texts can share a key.
 */
private fun dialogKey(
    title: String?,
    message: String?,
    customContainer: View?
) =
    0.let { key ->
        key + (31 * key + (title?.hashCode() ?: 0))
    }.let { key ->
        key + (31 * key + (message?.hashCode() ?: 0))
    }.let { key ->
        key + (31 * key + (customContainer?.hashCode() ?: 0))
    }

/**
 * Works like showMessageDialogOnce, but the resource text goes through String.format with format
 * as its single argument. For example, a resource "Order %s" with format "42" shows "Order 42".
 */
fun Context.showFormattedDialogOnce(
    @StringRes messageInt: Int? = null,
    format: String? = null,
    cancelable: Boolean = true,
    init: (DialogScope.() -> Unit)? = null
) {
    if (AppState.isLocked()) {
        return
    }
    // The key uses the unformatted resource text, so the same message with other format arguments
    // counts as already shown and is skipped.
    val key = dialogKey(
        string(R.string.general_attention),
        messageInt?.let { string(it) } ?: "",
        null
    )
    //диалог показываем только в активити, которая не завершается и не уничтожена
    (this as? Activity)?.let { activity ->
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (shownDialogKeys.contains(key)) {
                return
            }
            // A null resource shows nothing, but only after the duplicate check has run.
            if (messageInt == null) {
                return
            }
            // messageInt is known to be non-null here, so string(messageInt) cannot receive a null
            // id.
            createMessageDialog(
                title = string(R.string.general_attention),
                message = string(messageInt).format(format),
                cancelable = cancelable,
                customContainer = null,
                init = init
            ).apply {
                setOnDismissListener {
                    shownDialogKeys.remove(key)
                }
                setOnCancelListener {
                    shownDialogKeys.remove(key)
                }
                (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) dismiss()
                })
            }.also {
                // There is no catch here. A failure in show() reaches the caller, and the key is
                // not recorded.
                it.show()
                shownDialogKeys.add(key)
            }
        }
    }
}

/**
 * Returns the dialog without showing it, so the caller can attach listeners first. Neither the
 * lock nor the activity state is checked here.
 */
fun Context.createMessageDialog(
    title: String? = null,
    message: String? = null,
    cancelable: Boolean = true,
    customContainer: View? = null,
    init: (DialogScope.() -> Unit)? = null
): AlertDialog {
    return buildDialog(this, title, message, cancelable, customContainer, init)
}

/**
 * No message is passed. With a title, the title stays and the message view is hidden. With no
 * title, both texts are empty, so the title is hidden too and the custom view sits alone above the
 * buttons.
 */
fun Context.createCustomViewDialog(
    title: String? = null,
    customContainer: View? = null,
    cancelable: Boolean = true,
    init: (DialogScope.() -> Unit)? = null
): AlertDialog {
    return buildDialog(this, title, null, cancelable, customContainer, init)
}

/**
 * Assembles the dialog in a fixed order: inflate the layout, set the title, run init, size the
 * width, attach the custom view, set the message, add the buttons, then set the window. The init
 * lambda runs after the title is decided, so it cannot change the title. It runs before the custom
 * view's margins are chosen, because those margins read the buttons that init added.
 */
private fun buildDialog(
    context: Context,
    title: String?,
    message: String?,
    cancelable: Boolean,
    customContainer: View?,
    init: (DialogScope.() -> Unit)?
): AlertDialog {
    val builder = AlertDialog.Builder(context, R.style.MainDialog)
    val inflater = LayoutInflater.from(context)
    // The layout is inflated with no parent, because the dialog's window becomes its parent once
    // the content is installed.
    val container: View = inflater.inflate(R.layout.custom_dialog_view, null, false)
    builder.setView(container)

    // A dialog that is not cancelable ignores back presses and outside touches, so only a button
    // that dismisses it, or destruction of its activity, closes it.
    builder.setCancelable(cancelable)
    // create() builds the dialog now so that the button clicks wired below can dismiss this same
    // instance. Showing it is left to the caller.
    val dialog = builder.create()
    val dialogContainer = container.findViewById<ViewGroup>(R.id.custom_dialog_container)
    // The background is set in code from the theme's colour, not taken from the layout.
    dialogContainer.background = ThemeDrawables.dialogBackground(context)

    val dialogTitle = container.findViewById<TextView>(R.id.custom_dialog_title)

    // A non-null title is set even when it is empty; the when below may then hide the title or
    // replace the text.
    title?.let {
        dialogTitle.text = it
    }

    when {
        // If both texts are empty, the title is hidden. If only the message is present, the
        // platform's default alert title is used.
        title.isNullOrEmpty() && message.isNullOrEmpty() -> {
            dialogTitle.gone()
        }
        title.isNullOrEmpty() && message.isNullOrEmpty().not() -> {
            dialogTitle.text = string(android.R.string.dialog_alert_title)
        }
    }

    // Each dialog gets a fresh scope, so it starts with no buttons, the small width and a centred
    // message unless init changes them.
    val scope = DialogScope()
    init?.invoke(scope)
    val buttons = scope.buttons
    val widthType = scope.widthType
    applyDialogWidth(widthType, dialogContainer)

    // Ширина применяется повторно после layout
    container.onLayout {
        // setWidth asks for a new layout only when the width differs, so reapplying the width
        // after each layout does not loop.
        applyDialogWidth(widthType, dialogContainer)
    }

    val contentContainer = container.findViewById<ViewGroup>(R.id.custom_dialog_content_container)

    customContainer?.let { cc ->
        cc.removeFromParent()
        // The view is detached first because addView throws for a child that already has a parent.
        contentContainer.addView(cc)
        // Spacing is added below the custom view only when buttons follow, and above it only when
        // the title stays visible.
        val buttonsMargin = if (buttons.isNotNullOrEmpty()) {
            context.dimenPx(R.dimen.spacing_big)
        } else {
            0
        }
        val titleMargin =
            if (dialogTitle.isVisible()) {
                context.dimenPx(R.dimen.spacing_big)
            } else {
                0
            }
        (cc.layoutParams as ViewGroup.MarginLayoutParams?)?.apply {
            bottomMargin = buttonsMargin
        }
        (cc.layoutParams as ViewGroup.MarginLayoutParams?)?.apply {
            topMargin = titleMargin
        }
    }

    val dialogMessage = container.findViewById<TextView>(R.id.custom_dialog_message)
    // A null or empty message hides the message view so that it takes no space.
    if (message.isNullOrEmpty()) {
        dialogMessage.gone()
    } else {
        dialogMessage.text = message
    }
    // The gravity is applied even when the message view is hidden.
    dialogMessage.gravity = scope.gravity
    val buttonContainer = container.findViewById<ViewGroup>(R.id.custom_dialog_button_container)
    (contentContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        // The content keeps a bottom margin as tall as the button stack. For example, 3 buttons of
        // height 48 with margin 8 give 3 * 48 + 2 * 8 = 160, and no buttons give 0.
        it.bottomMargin = addDialogButtons(buttonContainer, buttons) {
            // Each button whose model has dismissDialog set calls this, which closes the dialog
            // built above.
            dialog.dismiss()
        }
    }

    dialog.apply {
        // A window feature must be requested before the content is installed, which happens when
        // the dialog is first shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The window stays transparent so that the themed container background is the only one
        // seen.
        window?.setBackgroundDrawableResource(R.color.transparent)
    }
    return dialog
}

/**
 * Adds one button view per model, in list order, and returns the height of the whole stack
 * including the gaps between buttons. An empty list adds nothing and returns 0.
 */
fun addDialogButtons(
    container: ViewGroup,
    items: List<DialogModel>,
    standardButtonAction: () -> Unit
): Int {
    val lastIndex = items.lastIndex
    var marginBottom = 0
    // dimen reads from the application's resources, not from the container's context.
    val buttonHeight = dimen(R.dimen.dialog_button_height)
    val buttonsMargin = dimen(R.dimen.dialog_button_margin_bottom)
    items.forEachIndexed { index, item ->
        container.addDialogButton(item, index == lastIndex, standardButtonAction)
        marginBottom += buttonHeight
        // No margin is counted after the last button, which matches the zeroed margin in
        // addDialogButton.
        if (index != lastIndex) {
            marginBottom += buttonsMargin
        }
    }
    return marginBottom
}

private fun ViewGroup.addDialogButton(
    dialogModel: DialogModel,
    lastButton: Boolean,
    standardButtonAction: () -> Unit
) {
    // The button is inflated with the container as its parent so that the layout's margin params
    // are created; it is then added by hand below.
    val button =
        LayoutInflater.from(context).inflate(R.layout.custom_dialog_button, this, false) as Button
    button.text = dialogModel.title
    button.tag = dialogModel.tag
    button.setOnClickListener {
        // The model's own action runs before the dialog is dismissed.
        dialogModel.clickListener?.invoke()
        if (dialogModel.dismissDialog) standardButtonAction.invoke()
    }
    // The last button loses its bottom margin, so the stack ends flush with the container, which
    // matches the height counted in addDialogButtons.
    if (lastButton) {
        (button.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            bottomMargin = 0
        }
    }
    addView(button)
}

private fun applyDialogWidth(type: DialogScope.WidthType, container: View) {
    // A wide dialog fills the screen minus spacing_big on each side. For example, a 1080 screen
    // with spacing 32 gives 1016.
    val width = if (type == DialogScope.WidthType.WIDTH_SMALL) {
        // The small width is a fixed dimension and does not depend on the screen size.
        dimen(R.dimen.dialog_width)
    } else {
        container.context.screenWidth() - dimen(R.dimen.spacing_big) * 2
    }
    container.setWidth(width)
}

/**
 * A message dialog under the platform's default alert title, to be shown later.
 */
fun Context.createMessageDialogDefaults(
    message: String? = null,
    cancelable: Boolean = true,
    init: (DialogScope.() -> Unit)? = null
): AlertDialog = createMessageDialog(message = message, cancelable = cancelable, init = init)

/**
 * No title is passed, so buildDialog shows the platform's default alert title above the message.
 */
fun Activity.showResDialog(@StringRes messageRes: Int, init: (DialogScope.() -> Unit)? = null) {
    showDialog(message = string(messageRes), init = init)
}
