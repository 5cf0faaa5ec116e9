/*
 * Lets classes that are not contexts use the dialog helpers by exposing a context.
 */
package base

import android.content.Context

/** Anything that holds a context that dialogs can be shown on. */
interface ContextOwner {
    val context: Context
}
