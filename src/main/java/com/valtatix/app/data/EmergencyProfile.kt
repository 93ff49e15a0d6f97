package com.valtatix.app.data

import java.time.Instant
import java.time.LocalDate

/**
 * Single-row profile holding critical information for first responders.
 *
 * Uses a fixed id (always [SINGLE_ID]).
 */
data class EmergencyProfile(
    /** Single row per application. */
    val id: Int = SINGLE_ID,

    // ---- Identity ----
    /** File name of the picture, null if none. */
    val photoFile: String? = null,
    val firstName: String = "",
    val lastName: String = "",
    val birthDate: LocalDate? = null,
    val sex: Sex = Sex.UNSPECIFIED,
    val heightCm: Int? = null,
    val weightKg: Double? = null,
    /** Free text, e.g. "French, English". */
    val languages: String = "",

    // ---- Vital medical data ----
    val bloodGroup: BloodGroup = BloodGroup.UNKNOWN,
    val rhesus: Rhesus = Rhesus.UNKNOWN,
    /** Other treatments, free text. */
    val otherTreatments: String = "",
    val pregnancy: YesNo = YesNo.UNSPECIFIED,
    /** Free-text details about the pregnancy. */
    val pregnancyDetails: String = "",

    // ---- Referring doctor ----
    val doctorName: String = "",
    val doctorPhone: String = "",
    /** Free-text details about the doctor. */
    val doctorDetails: String = "",

    // ---- Pharmacy ----
    val pharmacyName: String = "",
    val pharmacyPhone: String = "",
    val pharmacyDetails: String = "",

    // ---- Health insurance ----
    val insuranceName: String = "",
    val insuranceNumber: String = "",

    // ---- Wishes and trusted person ----
    val organDonation: YesNo = YesNo.UNSPECIFIED,
    val advanceDirectives: String = "",
    val trustedPersonName: String = "",
    val trustedPersonPhone: String = "",

    // ---- Notes for responders ----
    val notesForResponders: String = "",

    val updatedAt: Instant? = null,
) {
    /**
     * Holds the one id every profile uses, so there is only ever a single profile. All other
     * fields default to empty, null or an unspecified or unknown value, which means a freshly
     * built profile already counts as a valid blank record. Writing a profile always targets this
     * same row rather than adding a second one.
     */
    companion object {
        /**
         * Every constructed profile gets this id unless a caller passes a different one
         * explicitly.
         */
        const val SINGLE_ID = 1
    }
}
