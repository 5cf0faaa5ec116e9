/*
 * Adds the read button and then the agree button to a DialogScope. As a (DialogScope) -> Unit it
 * can be passed as a builder block, and invoke delegates to addButtons.
 */
package app.dialogs

import android.content.Context
import app.dialog.StringResources
import ru.dpizzasurgut.R

class PrivacyPolicyButtons(
    private val context: Context,
    private val owner: PrivacyPolicyDialog
) : (DialogScope) -> Unit {

    override fun invoke(scope: DialogScope) {
        addButtons(scope)
    }

    fun addButtons(scope: DialogScope) {
        scope.addButton(StringResources.getString(R.string.politic_privacy_read), action = ReadPrivacyPolicyAction(context, owner))
        scope.addButton(StringResources.getString(R.string.politic_privacy_agree), action = AgreePrivacyPolicyAction(owner))
    }
}
