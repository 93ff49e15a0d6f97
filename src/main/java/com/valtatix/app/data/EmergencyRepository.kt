package com.valtatix.app.data

import androidx.room.withTransaction
import com.valtatix.app.domain.EmergencyCard
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Single-profile emergency card; the profile is always stored with id 1.
 * Saving replaces the whole entry list in one transaction.
 */
class EmergencyRepository(
    private val db: AppDatabase
) {
    private val dao = db.emergencyDao()

    // Falls back to an empty profile until one has been saved.
    val card: Flow<EmergencyCard> =
        combine(dao.observeProfile(), dao.observeEntries()) { profile, entries ->
            EmergencyCard(profile ?: EmergencyProfile(), entries)
        }

    suspend fun save(profile: EmergencyProfile, entries: List<EmergencyEntry>) {
        db.withTransaction {
            // Forcing id 1 makes every save overwrite the one profile row instead of adding
            // another.
            dao.upsertProfile(profile.copy(id = EmergencyProfile.SINGLE_ID, updatedAt = Instant.now()))
            // Delete and insert share the transaction, so observers of card never see an empty or
            // half-replaced list.
            dao.deleteEntries()
            // Blank drafts are dropped before numbering, so positions stay contiguous: drafts [a,
            // blank, b] get positions 0 and 1. Ids are reset to 0 because every row is
            // re-inserted.
            dao.insertEntries(
                entries
                    .filter { !it.isBlank }
                    .mapIndexed { index, draft ->
                        draft.copy(id = 0, position = index)
                    }
            )
        }
    }
}
