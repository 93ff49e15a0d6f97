package com.valtatix.app.ui.about

/**
 * Notes de version de ValtaTix, de la plus récente à la plus ancienne.
 */
val Changelog = listOf(
    Release(
        version = "2.0.1",
        date = "4 octobre 2026",
        changes = listOf(
            "🔔 « Notification » et toutes les durées (« 10 min »…) s'affichent en entier, même sur un petit écran ou avec de gros caractères",
            "⏰ L'écran d'alarme se ferme tout seul quand la prise est notée depuis la notification",
            "🇧🇪 Mentions légales, confidentialité et conditions d'utilisation complétées (éditeur en Belgique)",
            "📮 Éditeur et contact dans À propos & Crédits",
        ),
    ),
    Release(
        version = "2.0",
        date = "4 octobre 2026",
        changes = listOf(
            "❤️ Fiche médicale d'urgence : identité, allergies, groupe sanguin, traitements, contacts, bouton « Appeler le 112 »",
            "🖼️ Image de la fiche pour l'écran verrouillé, et PDF à partager ou imprimer",
            "🕗 Heure exacte de chaque prise dans l'historique : « Prévu à 08:00 · Pris à 08:17 »",
            "⚙️ Réglages rangés en 4 sous-menus : Paramètres, Rappels, Données, À propos",
            "📳 Nouveaux réglages « Vibration » et « Effets 3D »",
            "📄 Confidentialité, conditions d'utilisation, mentions légales, licences et avertissement médical",
            "🧹 Bouton « Effacer toutes mes données »",
        ),
    ),
    Release(
        version = "1.1",
        date = "30 septembre 2026",
        changes = listOf(
            "⏰ Nouveau mode Alarme : sonnerie qui insiste et grand écran, même téléphone verrouillé",
            "🔁 Relances automatiques si une prise n'est pas notée (nombre et fréquence réglables)",
            "⏱️ Durée de la sonnerie et du report réglables",
            "🛡️ Vérification complète des blocages du téléphone, avec aide par marque",
            "🧪 Bouton « Tester mes rappels »",
            "🕗 Médicaments classés par heure de prise, du matin au soir",
            "🎉 Nouvelles animations : confettis, apparitions en cascade…",
            "💖 Écran des crédits",
        ),
    ),
    Release(
        version = "1.0",
        date = "29 septembre 2026",
        changes = listOf(
            "💊 Première version : médicaments, rappels, écran du jour, historique, stock, mode sombre",
        ),
    ),
)
