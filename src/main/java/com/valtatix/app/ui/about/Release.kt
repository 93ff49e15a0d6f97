package com.valtatix.app.ui.about

/** Une version de ValtaTix et ce qu'elle apporte à la personne utilisatrice. */
data class Release(
    val version: String,
    val date: String,
    val changes: List<String>,
)
