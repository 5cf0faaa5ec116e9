// Stand-in for the Crashlytics crash reporter, a remote service that can't be had here: it writes
// every report to the Android log under the tag "Crashlytics".
package com.crashlytics

import android.util.Log

object CrashlyticsManager {
    private const val TAG = "Crashlytics"

    fun logThrowable(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }

    fun logMessage(message: String) {
        Log.w(TAG, message)
    }
}
