/*
 * Plain JVM tests of the emergency card's text rules: height and weight input parsing, age and
 * birth lines, blood, body and phone formatting, allergy ordering, and the card's name and
 * emptiness. No Android runtime is used, and a fixed reference day keeps the age labels stable.
 */
package com.valtatix.app.emergency

import com.valtatix.app.data.AllergyType
import com.valtatix.app.data.BloodGroup
import com.valtatix.app.data.EmergencyEntry
import com.valtatix.app.data.EmergencyProfile
import com.valtatix.app.data.EntryKind
import com.valtatix.app.data.Rhesus
import com.valtatix.app.data.Severity
import com.valtatix.app.data.Sex
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.domain.bloodLabel
import com.valtatix.app.ui.emergency.parseHeight
import com.valtatix.app.ui.emergency.parseWeight
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EmergencyRulesTest {
    /**
     * Fixed reference day, so ages computed from it do not move with the clock.
     */
    private val today = LocalDate.of(2026, 12, 12)

    @Test
    fun heightAndWeightParsing() {
        // Spaces are trimmed; 29 and 251 are both refused, so accepted centimetres lie between
        // them, and mixed text such as 1m72 gives null.
        assertEquals(172, parseHeight(" 172 "))
        assertNull(parseHeight("29"))
        assertNull(parseHeight("251"))
        assertNull(parseHeight("1m72"))
        // A comma is read as the decimal point; 0.5 is refused as too small and letters give null.
        assertEquals(72.5, parseWeight("72,5")!!, 0.0)
        assertNull(parseWeight("0.5"))
        assertNull(parseWeight("abc"))
    }

    @Test
    fun agesAndLabels() {
        assertEquals("moins d'un mois", ageLabel(today.minusDays(20), today))
        assertEquals("8 mois", ageLabel(today.minusMonths(8), today))
        // 23 months still reads as one year: whole years are counted, not rounded.
        assertEquals("1 an", ageLabel(today.minusMonths(23), today))
        assertEquals("36 ans", ageLabel(LocalDate.of(1990, 3, 7), today))
        // Age and date are joined by a middle dot; the participle follows the sex, with the
        // unspecified case getting né(e).
        assertEquals("36 ans · né le 7 mars 1990", birthLine(LocalDate.of(1990, 3, 7), Sex.MALE, today))
        assertEquals("36 ans · né(e) le 7 mars 1990", birthLine(LocalDate.of(1990, 3, 7), Sex.UNSPECIFIED, today))
        // Both unknown gives null, but a known rhesus alone still gives a label; the minus sign is
        // U+2212, not a hyphen.
        assertNull(bloodLabel(BloodGroup.UNKNOWN, Rhesus.UNKNOWN))
        assertEquals("Rh+", bloodLabel(BloodGroup.UNKNOWN, Rhesus.POSITIVE))
        assertEquals("AB\u2212", bloodLabel(BloodGroup.AB, Rhesus.NEGATIVE))
        // Centimetres print as metres with a decimal comma: 182 becomes 1,82 m.
        assertEquals("1,82 m · 75,5 kg", bodyLine(182, 75.5))
        assertNull(bodyLine(null, null))
        // Spaces, dashes and dots are stripped so only dialable digits remain.
        assertEquals("0601020304", dialable("06 01 02-03.04"))
    }

    @Test
    fun allergiesSortBySeverityAndTheCardKnowsWhenItIsEmpty() {
        val mild = EmergencyEntry(kind = EntryKind.ALLERGY, label = "Pollen", severity = Severity.MILD)
        val serious = EmergencyEntry(kind = EntryKind.ALLERGY, label = "Arachide", allergyType = AllergyType.FOOD, severity = Severity.LIFE_THREATENING)
        val unrated = EmergencyEntry(kind = EntryKind.ALLERGY, label = "Latex")
        val card = EmergencyCard(EmergencyProfile(firstName = " Marie ", lastName = "dupont"), listOf(unrated, mild, serious))
        // Most severe first, and the allergy with no severity comes last whatever its list
        // position.
        assertEquals(listOf("Arachide", "Pollen", "Latex"), card.allergies.map { it.label })
        assertEquals("Arachide (aliment) — gravité : risque vital", allergyLine(serious))
        // Names are trimmed and the last name is upper-cased.
        assertEquals("Marie DUPONT", card.fullName)
        assertFalse(card.isEmpty)
        // A profile with only id and updatedAt set still counts as empty.
        assertTrue(EmergencyCard(EmergencyProfile(id = 0, updatedAt = java.time.Instant.now())).isEmpty)
    }
}
