/*
 * Builds a message dialog that offers to open this app's store page; the dialog is created once,
 * at construction, and is displayed only when show() is called. When isForce is true the dialog is
 * made non-cancelable. The refresh button builds a store URL from the package name and sends a
 * view intent for it; if no app can handle that intent, the error is logged and a toast is shown.
 */
package app.dialogs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.annotation.StringRes
import app.dialog.StringResources
import app.dialog.createMessageDialogDefaults
import com.crashlytics.CrashlyticsManager
import ru.dpizzasurgut.R

/**
 * Диалог с сообщением об обновлении приложения
 */
class AppUpdateDialog(
    context: Context,
    message: String,
    private val isForce: Boolean
) {

    private val dialog = context.createMessageDialogDefaults(message = message, cancelable = !isForce) {
        addButton(StringResources.getString(R.string.general_refresh)) { openStore(context) }
        addButton(StringResources.getString(R.string.general_hide)) { }
    }

    /**
     * Looks up the string for the resource id first and then delegates, so both constructors end
     * up with the same dialog setup.
     */
    constructor(context: Context, @StringRes messageResId: Int, isForce: Boolean) : this(
        context,
        StringResources.getString(messageResId),
        isForce
    )

    fun show() {
        dialog.show()
    }

    /**
     * Открытие окна перехода на страничку приложения в маркете
     */
    private fun openStore(context: Context) {
        try {
            val appStorePath = "https://play.google.com/store/apps/details?id=${context.packageName}"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(appStorePath)
            context.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(ex)
            Toast.makeText(context, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

}
