package com.valtatix.app

import android.app.Application
import android.content.Context
import kotlinx.coroutines.launch

/**
 * Point d'entrée de l'application : construit le graphe de dépendances au démarrage.
 */
class ValtaTixApp : Application() {

    /** Conteneur de dépendances partagé (injection manuelle). */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Must be assigned before anything reads appContainer, because lateinit throws on access
        // before this.
        container = AppContainer(this)
        container.notifier.createChannels()

        // Replanifie tous les rappels au démarrage.
        container.scope.launch { container.scheduler.rescheduleAll() }

        // Propage les réglages de son vers le lecteur, hors UI.
        container.scope.launch {
            // The collect never completes, so this coroutine forwards sound changes for the whole
            // process lifetime.
            container.settings.settings.collect { container.sounds.enabled = it.soundEnabled }
        }
    }
}

/** Accès au conteneur depuis n'importe quel `Context`. */
val Context.appContainer: AppContainer
    get() = (applicationContext as ValtaTixApp).container
