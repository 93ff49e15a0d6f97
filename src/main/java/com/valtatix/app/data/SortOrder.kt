package com.valtatix.app.data

/** Display order for doses and treatments. */
enum class SortOrder { TIME, NAME }
