package com.valtatix.app.data

/**
 * Theme preference: follow the system, or force a light/dark palette.
 */
enum class ThemeMode { SYSTEM, LIGHT, DARK }
