/*
 * Room row for one emergency entry; an id of 0 lets Room generate the key on insert.
 */
package com.valtatix.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "emergency_entries")
data class EmergencyEntry(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val kind: EntryKind,
    val position: Int = 0,
    val label: String = "",
    val detail: String = "",
    val date: String = "",
    val phone: String = "",
    val allergyType: AllergyType? = null,
    val severity: Severity? = null,
) {
    /**
     * True when label and phone are both empty or whitespace; the other fields are ignored.
     */
    val isBlank: Boolean get() = label.isBlank() && phone.isBlank()
}
