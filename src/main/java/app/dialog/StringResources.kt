/*
 * Reads strings through the application object, which must have run onCreate first.
 */
package app.dialog

import androidx.annotation.StringRes
import com.foodsoul.domain.App

/** Strings of the app's resources, read where no context is at hand. */
object StringResources {
    fun getString(@StringRes id: Int): String = App.instance().getString(id)
}
