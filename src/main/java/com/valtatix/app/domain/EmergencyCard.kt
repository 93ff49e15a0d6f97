package com.valtatix.app.domain

import com.valtatix.app.data.EmergencyEntry
import com.valtatix.app.data.EmergencyProfile
import com.valtatix.app.data.EntryKind
import java.util.Locale

/**
 * The complete, consolidated emergency picture: identity profile + every
 * typed entry.
 */
data class EmergencyCard(
    val profile: EmergencyProfile = EmergencyProfile(),
    val entries: List<EmergencyEntry> = emptyList(),
) {
    /** Entries of one kind, in their stored order. */
    fun entries(kind: EntryKind): List<EmergencyEntry> =
        entries.filter { it.kind == kind }

    /** Allergies, most severe first; those without a severity come last. */
    val allergies: List<EmergencyEntry>
        get() = entries(EntryKind.ALLERGY).sortedByDescending { it.severity?.ordinal ?: -1 }

    /** "First LAST" display name, blank-safe. */
    val fullName: String
        get() {
            // Both parts are trimmed first so a blank name adds no stray space.
            val first = profile.firstName.trim()
            // A fixed locale keeps uppercasing the same whatever the device language is.
            val last = profile.lastName.trim().uppercase(Locale.FRENCH)
            // Empty parts are filtered out, so a missing first or last name gives a single word
            // and both missing give "".
            return listOf(first, last).filter { it.isNotEmpty() }.joinToString(" ")
        }

    // The row id and the last field are not user content, so they are normalised before comparing.
    val isEmpty: Boolean
        get() = entries.isEmpty() && profile.copy(id = EmergencyProfile.SINGLE_ID, updatedAt = null) == EmergencyProfile()
}
