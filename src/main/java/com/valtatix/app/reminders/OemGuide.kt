package com.valtatix.app.reminders

import android.content.ComponentName

/** Manufacturer-specific background guidance with its candidate settings screens, in order. */
data class OemGuide(val brand: String, val steps: String, val screens: List<ComponentName>)
