package com.valtatix.app.data

/** Rhesus factor of the emergency profile. Stored by name in emergency_profile.rhesus. */
enum class Rhesus { UNKNOWN, POSITIVE, NEGATIVE }
