package com.valtatix.app.data

/** Blutgruppenart (ABO-System). */
enum class BloodGroup { UNKNOWN, A, B, AB, O }
