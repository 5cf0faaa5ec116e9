/*
 * A single process-wide flag that every dialog show path checks before building anything.
 */
package state

/** While the app state is locked, no dialog is shown. */
object AppState {
    private var locked = false

    fun isLocked(): Boolean = locked

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }
}
