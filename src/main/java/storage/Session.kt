/*
 * Writes the session string to the app's preferences. apply changes the value in memory at once
 * and writes it to disk later.
 */
package storage

import com.foodsoul.domain.App

/** The current session, kept in the app's preferences. */
object Session {
    private const val KEY_SESSION = "session"

    /** A null session clears the stored one. */
    fun setCurrent(session: String?) {
        App.instance().preferences.edit().putString(KEY_SESSION, session).apply()
    }
}
