package com.valtatix.app.emergency

import android.text.StaticLayout

/** Texte déjà mis en page. */
internal class Paragraph(
    val layout: StaticLayout,
    val spaceBefore: Float,
    /** Colle ce bloc au suivant (pas de saut de page entre les deux). */
    val keepWithNext: Boolean = false,
    /** Couleur de la ligne de séparation éventuelle. */
    val ruleColor: Int? = null,
)
