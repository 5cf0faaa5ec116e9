/*
 * Shows the consent dialog and stores the answer under a single boolean preference. The dialog is
 * not cancelable, so back presses and outside touches do not close it.
 */
package app.dialogs

import android.content.Context
import app.dialog.StringResources
import app.dialog.createMessageDialogDefaults
import com.foodsoul.domain.App
import ru.dpizzasurgut.R

/**
 * Asks the user to agree with the privacy policy and records the consent in the app's
 * preferences.
 */
class PrivacyPolicyDialog(private val context: Context) {

    /**
     * Each call builds and shows a new dialog.
     */
    fun show() {
        context.createMessageDialogDefaults(
            message = StringResources.getString(R.string.politic_privacy_text),
            cancelable = false,
            init = PrivacyPolicyButtons(context, this)
        ).show()
    }

    fun agree() {
        App.instance().preferences.edit().putBoolean(KEY_AGREED, true).apply()
    }

    /**
     * Returns false until agree has run, because false is the default value.
     */
    fun isAgreed(): Boolean = App.instance().preferences.getBoolean(KEY_AGREED, false)

    private companion object {
        const val KEY_AGREED = "privacy_policy_agreed"
    }
}
