/*
 * Hosts the main container's screen stack and keeps a static reference to the live instance. On
 * creation it shows the privacy consent dialog if consent has not been given. It implements
 * ScheduleHost, so the shop-closed dialog can offer the schedule screen from here.
 */
package com.foodsoul.presentation.feature.main.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.dialogs.PrivacyPolicyDialog
import com.foodsoul.presentation.base.navigation.Navigator
import ru.dpizzasurgut.R
import schedule.ScheduleHost

class MainActivity : AppCompatActivity(), ScheduleHost {

    private lateinit var navigator: Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        navigator = Navigator(findViewById(R.id.main_container))
        // Set on every creation, so current() returns the newest instance.
        current = this
        // The privacy policy is asked for at every start until it is agreed.
        val privacyPolicy = PrivacyPolicyDialog(this)
        if (!privacyPolicy.isAgreed()) {
            privacyPolicy.show()
        }
    }

    override fun onDestroy() {
        // Cleared only if this instance is still the recorded one, so a newer instance set by its
        // own onCreate is kept.
        if (current === this) {
            current = null
        }
        super.onDestroy()
    }

    fun navigator(): Navigator = navigator

    override fun showAboutScheduleAsScreen() {
        // Puts the schedule layout on top of the current screens.
        navigator.open(R.layout.screen_schedule)
    }

    /** Pickups or delivery districts stopped working: the screens above the root are left. */
    fun onDeliveryUnavailable() {
        navigator.backToRoot()
    }

    companion object {
        private var current: MainActivity? = null

        /** The live MainActivity, or null when none is. */
        fun current(): MainActivity? = current
    }
}
