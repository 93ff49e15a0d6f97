package com.valtatix.app.data

/** How a reminder rings. Stored by name in DataStore. */
enum class ReminderMode { ALARM, NOTIFICATION }
