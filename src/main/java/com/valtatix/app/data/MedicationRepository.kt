package com.valtatix.app.data

import androidx.room.withTransaction
import com.valtatix.app.domain.DoseKey
import com.valtatix.app.domain.isLowStock
import com.valtatix.app.domain.stockAfter
import com.valtatix.app.domain.takenAtAfter
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

/**
 * Point d'accès unique aux données (médicaments + prises). Les UI observent les Flow.
 * Grâce aux Flow de Room, toute modification est automatiquement reflétée partout.
 */
class MedicationRepository(private val db: AppDatabase) {

    private val medicationDao = db.medicationDao()
    private val doseLogDao = db.doseLogDao()

    /** Tous les médicaments actifs, observables. */
    val activeMedications: Flow<List<Medication>> = medicationDao.observeActive()

    /** Tous les médicaments (actifs + archivés), observables. */
    val allMedications: Flow<List<Medication>> = medicationDao.observeAll()

    /** Prises sur une période, en direct. */
    fun logsBetween(from: LocalDate, to: LocalDate): Flow<List<DoseLog>> =
        doseLogDao.observeBetween(from, to)

    // --- Médicaments ---------------------------------------------------------

    suspend fun getActive(): List<Medication> = medicationDao.getActive()

    suspend fun get(id: Long): Medication? = medicationDao.getById(id)

    /** Insère ou met à jour ; retourne l'identifiant. */
    suspend fun save(medication: Medication): Long {
        // An id of 0 means not yet saved, and the identifier returned by insert replaces it.
        return if (medication.id == 0L) {
            medicationDao.insert(medication)
        } else {
            medicationDao.update(medication)
            medication.id
        }
    }

    /** Archive le traitement (date de fin au plus tard la veille d'aujourd'hui). Les prises restent au journal. */
    suspend fun archive(medication: Medication) {
        val yesterday = LocalDate.now().minusDays(1)
        // An end date that is already earlier is kept; otherwise it is capped at yesterday so that
        // today no longer counts as active.
        val endDate = medication.endDate?.let { minOf(it, yesterday) } ?: yesterday
        medicationDao.update(medication.copy(endDate = endDate, archived = true))
    }

    /** Réenregistre le traitement donné en le désarchivant (annulation). */
    suspend fun restore(original: Medication) {
        // Restore writes back the whole given copy, which also undoes the end date set by archive.
        medicationDao.update(original.copy(archived = false))
    }

    /** Duplique un traitement sous un nouvel identifiant. */
    suspend fun duplicate(medication: Medication): Long =
        medicationDao.insert(medication.copy(id = 0, name = medication.name + " (copie)"))

    // --- Prises --------------------------------------------------------------

    /** Statut déjà enregistré pour une prise, ou null. */
    suspend fun statusOf(key: DoseKey): DoseStatus? =
        doseLogDao.find(key.medicationId, key.date, key.time)?.status

    /**
     * Applique la décision de l'utilisateur pour une prise (null efface la prise)
     * et ajuste le stock du médicament selon l'ancien et le nouveau statut.
     *
     * @return le médicament mis à jour et l'indication d'un passage sous le seuil
     * de stock bas, ou `null` si le médicament n'existe pas.
     */
    suspend fun setDoseStatus(key: DoseKey, status: DoseStatus?): DoseStatusChange? =
        db.withTransaction {
            // Returning null from the transaction block means an unknown medication leaves the log
            // and the stock untouched.
            val med = medicationDao.getById(key.medicationId) ?: return@withTransaction null
            // The previous entry must be read before it is deleted or replaced, because both the
            // timestamp and the stock adjustment depend on the old status.
            val existing = doseLogDao.find(key.medicationId, key.date, key.time)

            if (status == null) {
                doseLogDao.delete(key.medicationId, key.date, key.time)
            } else {
                doseLogDao.insertOrReplace(
                    DoseLog(
                        medicationId = key.medicationId,
                        date = key.date,
                        time = key.time,
                        status = status,
                        // Horodatage calculé à partir de la prise précédente et du nouveau statut.
                        takenAt = takenAtAfter(existing, status, Instant.now()),
                    ),
                )
            }

            // The stock is derived from both the old and the new status, so setting the same
            // status twice should not count the dose twice.
            val medAfter = med.copy(stock = med.stockAfter(existing?.status, status))
            val newStock = medAfter.stock
            // The update is skipped when the stock is untracked (null) or unchanged, which avoids
            // a pointless write.
            if (newStock != null && newStock != med.stock) {
                medicationDao.updateStock(med.id, newStock)
            }
            // The low-stock alert fires only on the transition into low stock, not on every change
            // while the stock is already low.
            DoseStatusChange(medAfter, becameLowStock = medAfter.isLowStock() && !med.isLowStock())
        }
}
