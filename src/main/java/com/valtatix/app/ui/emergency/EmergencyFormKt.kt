package com.valtatix.app.ui.emergency

/** Accepts whole numbers from 30 to 250. */
fun parseHeight(text: String): Int? = text.trim().toIntOrNull()?.takeIf { it in 30..250 }

/** Accepts a decimal comma as well as a point. */
fun parseWeight(text: String): Double? {
    // For example " 72,5 " becomes 72.5; text with a letter in it, or an empty string, gives null.
    val value = text.trim().replace(',', '.').toDoubleOrNull() ?: return null
    return value.takeIf { it in 1.0..400.0 }
}
