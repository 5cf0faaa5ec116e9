/*
 * The dependency component of the app; it injects into an ErrorHandler.
 */
package com.foodsoul.domain

import app.errorhandler.ErrorHandler
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component
interface AppComponent {
    fun inject(errorHandler: ErrorHandler)
}
