package com.valtatix.app.domain

/**
 * Composite verdict for a day. Distinct from the per-dose DoseState
 * so the UI can render headline states ("all taken", "check this
 * day") without re-walking the dose list.
 */
enum class DayStatus { NONE, UPCOMING, ALL_TAKEN, PARTIAL, MISSED }
