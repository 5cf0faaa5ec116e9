/*
 * Reads the screen size in pixels from the context's display metrics; the width comes through the
 * same screenWidth the dialogs use.
 */
package display

import android.content.Context
import app.dialog.screenWidth

object DialogSizes {
    fun getScreenWidth(context: Context): Int = context.screenWidth()

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
