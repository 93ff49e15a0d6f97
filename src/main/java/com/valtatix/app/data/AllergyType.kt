package com.valtatix.app.data

/**
 * Nature d'une allergie ou intolérance de la fiche de secours.
 */
enum class AllergyType { MEDICATION, FOOD, OTHER }
