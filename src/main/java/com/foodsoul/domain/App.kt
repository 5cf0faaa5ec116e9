/*
 * onCreate sets the static instance and builds the dependency component. instance(), preferences
 * and component() all rely on that having run first.
 */
package com.foodsoul.domain

import android.app.Application
import android.content.SharedPreferences

class App : Application() {
    private lateinit var component: AppComponent

    /** The app's preferences: privacy consent, session and delivery info are kept here. */
    val preferences: SharedPreferences
        get() = getSharedPreferences(PREFERENCES, MODE_PRIVATE)

    override fun onCreate() {
        super.onCreate()
        app = this
        component = DaggerAppComponent.create()
    }

    fun component(): AppComponent = component

    companion object {
        private const val PREFERENCES = "app"
        private lateinit var app: App

        fun instance(): App = app
    }
}
