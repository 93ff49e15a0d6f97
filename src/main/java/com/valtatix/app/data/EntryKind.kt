/*
 * Names seven emergency-entry kinds, from allergies and conditions to contacts.
 */
package com.valtatix.app.data

/** Emergency-entry kinds. */
enum class EntryKind {
    ALLERGY, CONDITION, SURGERY, HOSPITALIZATION, IMPLANT, VACCINE, CONTACT
}
