/*
 * Builds the app's shared objects once from a Context and exposes them as properties. One database
 * backs both the medication and emergency repositories, and the scheduler and dose actions are
 * wired onto that same repository, notifier and settings. Each initializer uses the properties
 * declared above it, so this declaration order has to be kept.
 */
package com.valtatix.app

import android.app.ActivityManager
import android.content.Context
import com.valtatix.app.data.AppDatabase
import com.valtatix.app.data.EmergencyRepository
import com.valtatix.app.data.MedicationRepository
import com.valtatix.app.data.PhotoStore
import com.valtatix.app.data.SettingsRepository
import com.valtatix.app.reminders.DoseActions
import com.valtatix.app.reminders.Notifier
import com.valtatix.app.reminders.ReminderScheduler
import com.valtatix.app.ui.sound.SoundPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Conteneur de dépendances (injection manuelle). Créé une fois dans
 * [ValtaTixApp] et accessible via [Context.appContainer].
 */
class AppContainer(context: Context) {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope,
     * and Dispatchers.Default keeps this work off the main thread.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val database = AppDatabase.create(context)
    val repository = MedicationRepository(database)
    val emergency = EmergencyRepository(database)
    val photos = PhotoStore(context)
    val settings = SettingsRepository(context)
    val notifier = Notifier(context)
    val scheduler = ReminderScheduler(context, repository, settings)
    val doseActions = DoseActions(repository, notifier, scheduler, settings)
    val sounds = SoundPlayer(scope)

    /**
     * Efface toutes les données utilisateur de l'application. Annule d'abord
     * le réveil principal et les notifications.
     */
    fun eraseAllData(context: Context): Boolean {
        // Alarms and notifications are cancelled before the wipe, and the returned boolean is the
        // system call's own result.
        scheduler.cancelMainAlarm()
        notifier.cancelAll()
        return context.getSystemService(ActivityManager::class.java).clearApplicationUserData()
    }
}
