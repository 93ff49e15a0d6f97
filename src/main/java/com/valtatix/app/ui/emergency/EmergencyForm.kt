/*
 * Holds the editable state of one emergency card as an immutable data class: free text kept
 * exactly as typed, enum choices, and one flat list of entries covering every kind. A form is
 * built from a card by from, changed through copy-returning entry methods, checked with
 * validationError, and turned back into storage rows by toProfile and toEntries, which trim text
 * and parse numbers. The parsing functions at the bottom serve both validation and conversion. A
 * non-blank height or weight that passes validationError therefore always converts to a number,
 * while a blank one converts to null.
 */
package com.valtatix.app.ui.emergency

import com.valtatix.app.data.BloodGroup
import com.valtatix.app.data.EmergencyEntry
import com.valtatix.app.data.EmergencyProfile
import com.valtatix.app.data.EntryKind
import com.valtatix.app.data.Rhesus
import com.valtatix.app.data.Sex
import com.valtatix.app.data.YesNo
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.emergency.decimal
import java.time.LocalDate

/**
 * The form-flow state for one fiche: the profile fields plus every entry. Edited through
 * immutable copies and converted back with [toProfile] / [toEntries].
 */
data class EmergencyForm(
    val photoFile: String? = null,
    val firstName: String = "",
    val lastName: String = "",
    val birthDate: LocalDate? = null,
    val sex: Sex = Sex.UNSPECIFIED,
    val height: String = "",
    val weight: String = "",
    val languages: String = "",
    val bloodGroup: BloodGroup = BloodGroup.UNKNOWN,
    val rhesus: Rhesus = Rhesus.UNKNOWN,
    val otherTreatments: String = "",
    val pregnancy: YesNo = YesNo.UNSPECIFIED,
    val pregnancyDetails: String = "",
    val doctorName: String = "",
    val doctorPhone: String = "",
    val doctorDetails: String = "",
    val pharmacyName: String = "",
    val pharmacyPhone: String = "",
    val pharmacyDetails: String = "",
    val insuranceName: String = "",
    val insuranceNumber: String = "",
    val organDonation: YesNo = YesNo.UNSPECIFIED,
    val advanceDirectives: String = "",
    val trustedPersonName: String = "",
    val trustedPersonPhone: String = "",
    val notes: String = "",
    val entries: List<EmergencyEntry> = emptyList(),
) {
    /** Entries of [kind], in insertion order. */
    fun entries(kind: EntryKind): List<EmergencyEntry> = entries.filter { it.kind == kind }

    /**
     * Appends at the end, which is what gives entries(kind) its insertion order. The id is not
     * checked against existing entries, and updateEntry and removeEntry act on every entry whose
     * id matches.
     */
    fun withEntry(entry: EmergencyEntry): EmergencyForm = copy(entries = entries + entry)

    /** Replaces the entry with [id] by `change(it)`; other entries are untouched. */
    fun updateEntry(id: Long, change: (EmergencyEntry) -> EmergencyEntry): EmergencyForm =
        copy(entries = entries.map { if (it.id == id) change(it) else it })

    /**
     * Drops every entry with this id. An unknown id yields a form equal to this one.
     */
    fun removeEntry(id: Long): EmergencyForm = copy(entries = entries.filter { it.id != id })

    /** First blocking validation message (height, weight, then birth date), or null when all pass. */
    fun validationError(today: LocalDate): String? = when {
        // The blank check lets an empty field through, since toProfile stores it as a null height.
        // "172" passes; "25" and "17,2" fail because parseHeight needs a whole number in 30..250.
        height.isNotBlank() && parseHeight(height) == null ->
            "Taille : indiquez un nombre de centimètres (ex. : 172)."
        // "68,5" parses to 68.5 and passes; "0" and "500" fail the 1.0..400.0 range.
        weight.isNotBlank() && parseWeight(weight) == null ->
            "Poids : indiquez un nombre de kilos (ex. : 68,5)."
        // isAfter is strict, so a birth date equal to today is accepted. The branches run in
        // order, so only the first failing message is returned.
        birthDate != null && birthDate.isAfter(today) ->
            "La date de naissance ne peut pas être dans le futur."
        else -> null
    }

    /** The profile row this form maps to; its `id` is left at the default. */
    fun toProfile(): EmergencyProfile = EmergencyProfile(
        photoFile = photoFile,
        firstName = firstName.trim(),
        lastName = lastName.trim(),
        birthDate = birthDate,
        sex = sex,
        heightCm = parseHeight(height),
        weightKg = parseWeight(weight),
        languages = languages.trim(),
        bloodGroup = bloodGroup,
        rhesus = rhesus,
        otherTreatments = otherTreatments.trim(),
        pregnancy = pregnancy,
        pregnancyDetails = pregnancyDetails.trim(),
        doctorName = doctorName.trim(),
        doctorPhone = doctorPhone.trim(),
        doctorDetails = doctorDetails.trim(),
        pharmacyName = pharmacyName.trim(),
        pharmacyPhone = pharmacyPhone.trim(),
        pharmacyDetails = pharmacyDetails.trim(),
        insuranceName = insuranceName.trim(),
        insuranceNumber = insuranceNumber.trim(),
        organDonation = organDonation,
        advanceDirectives = advanceDirectives.trim(),
        trustedPersonName = trustedPersonName.trim(),
        trustedPersonPhone = trustedPersonPhone.trim(),
        notesForResponders = notes.trim(),
    )

    /** The entry rows this form maps to, all section kinds together, blank rows dropped. */
    fun toEntries(): List<EmergencyEntry> =
        EntryKind.entries.flatMap { entries(it) }
            .filterNot { it.isBlank }
            .map {
                // Trimming happens after the blank filter and only on label, detail, date and
                // phone. Because of the flatMap over EntryKind, the result is grouped by the kind
                // enum's declaration order, then by insertion order within each kind, not by the
                // overall list order.
                it.copy(
                    label = it.label.trim(),
                    detail = it.detail.trim(),
                    date = it.date.trim(),
                    phone = it.phone.trim(),
                )
            }

    companion object {
        /** Builds the form for editing the fiche behind [card]. */
        fun from(card: EmergencyCard): EmergencyForm {
            val p = card.profile
            // A null height or weight becomes an empty string, which validationError accepts and
            // toProfile maps back to null. The card's entries are taken as the starting list
            // without filtering.
            return EmergencyForm(
                photoFile = p.photoFile,
                firstName = p.firstName,
                lastName = p.lastName,
                birthDate = p.birthDate,
                sex = p.sex,
                height = p.heightCm?.toString() ?: "",
                weight = p.weightKg?.let { decimal(it) } ?: "",
                languages = p.languages,
                bloodGroup = p.bloodGroup,
                rhesus = p.rhesus,
                otherTreatments = p.otherTreatments,
                pregnancy = p.pregnancy,
                pregnancyDetails = p.pregnancyDetails,
                doctorName = p.doctorName,
                doctorPhone = p.doctorPhone,
                doctorDetails = p.doctorDetails,
                pharmacyName = p.pharmacyName,
                pharmacyPhone = p.pharmacyPhone,
                pharmacyDetails = p.pharmacyDetails,
                insuranceName = p.insuranceName,
                insuranceNumber = p.insuranceNumber,
                organDonation = p.organDonation,
                advanceDirectives = p.advanceDirectives,
                trustedPersonName = p.trustedPersonName,
                trustedPersonPhone = p.trustedPersonPhone,
                notes = p.notesForResponders,
                entries = card.entries,
            )
        }
    }
}

/** Accepts whole numbers from 30 to 250. */
fun parseHeight(text: String): Int? = text.trim().toIntOrNull()?.takeIf { it in 30..250 }

/** Accepts a decimal comma as well as a point. */
fun parseWeight(text: String): Double? {
    // Every comma becomes a point before parsing: " 68,5 " becomes 68.5, while "1,2,3" turns into
    // "1.2.3" and returns null.
    val value = text.trim().replace(',', '.').toDoubleOrNull() ?: return null
    // Both ends are inclusive, so 1.0 and 400.0 are accepted and 0.5 is rejected.
    return value.takeIf { it in 1.0..400.0 }
}
