/*
 * MainActivity implements this, and showShopClosedDialog checks for it before adding the schedule
 * button.
 */
package schedule

/** A screen host that can open the "about schedule" screen. */
interface ScheduleHost {
    fun showAboutScheduleAsScreen()
}
