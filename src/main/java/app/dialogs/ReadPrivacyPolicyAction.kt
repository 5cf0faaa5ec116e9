/*
 * Runs as a dialog button action. The policy URL comes from the app's strings rather than from the
 * given context, and the consent dialog is reopened on the same owner.
 */
package app.dialogs

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.dialog.StringResources
import ru.dpizzasurgut.R

/**
 * Opens the privacy policy page, then shows the consent dialog again so that it can still be
 * agreed.
 */
class ReadPrivacyPolicyAction(
    private val context: Context,
    private val owner: PrivacyPolicyDialog
) : () -> Unit {

    override fun invoke() {
        val url = StringResources.getString(R.string.politic_privacy_url)
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        owner.show()
    }
}
