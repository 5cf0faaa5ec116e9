/*
 * One cart shared through injection; its lines are strings, and clear empties the list.
 */
package cart

import javax.inject.Inject
import javax.inject.Singleton

/** The cart, one for the app: its lines are the foods ordered. */
@Singleton
class Basket @Inject constructor() {
    val lines = mutableListOf<String>()

    fun clear() {
        lines.clear()
    }
}
