/*
 * Holds eight yes/no checks on whether a reminder can reach the user; allGood is true only when
 * every one passes.
 */
package com.valtatix.app.reminders

/** One check per link of the reminder chain, as [ReminderPermissions.check] reads them. */
data class ReminderHealth(
    val notificationsGranted: Boolean,
    val exactAlarmAllowed: Boolean,
    val batteryExempt: Boolean,
    val fullScreenAllowed: Boolean,
    val channelAudible: Boolean,
    val backgroundAllowed: Boolean,
    val doNotDisturbCompatible: Boolean,
    val alarmStreamAudible: Boolean,
) {
    val allGood: Boolean
        get() = notificationsGranted && exactAlarmAllowed && batteryExempt && fullScreenAllowed &&
            channelAudible && backgroundAllowed && doNotDisturbCompatible && alarmStreamAudible
}
