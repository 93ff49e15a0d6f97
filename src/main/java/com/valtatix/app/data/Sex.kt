package com.valtatix.app.data

/** Emergency profile fields. */
enum class Sex { UNSPECIFIED, FEMALE, MALE, OTHER }
