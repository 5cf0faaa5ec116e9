/*
 * Builds a plain colour drawable from the dialog background colour, resolved against the given
 * context, and creates a new drawable on each call.
 */
package theme

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import ru.dpizzasurgut.R

object ThemeDrawables {
    fun dialogBackground(context: Context): Drawable =
        ColorDrawable(ContextCompat.getColor(context, R.color.dialog_background))
}
