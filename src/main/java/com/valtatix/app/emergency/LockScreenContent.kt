package com.valtatix.app.emergency

/** Contenu de l’image d’écran verrouillé. */
data class LockScreenContent(
    val name: String,
    val identity: String?,
    val blood: String?,
    val allergies: List<String>,
    val conditions: List<String>,
    val treatments: List<String>,
    val notes: String?,
    val contacts: List<String>,
)
