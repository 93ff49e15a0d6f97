package com.valtatix.app.data

/** Severity scale. */
enum class Severity { MILD, MODERATE, SEVERE, LIFE_THREATENING }
