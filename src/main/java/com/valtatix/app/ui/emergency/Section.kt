/*
 * Lists the emergency card's sections in a fixed declaration order, each with the emoji-prefixed
 * heading displayed for it.
 */
package com.valtatix.app.ui.emergency

/** Sections de la carte d'urgence. */
enum class Section(val title: String) {
    IDENTITY("🪪 Identité"),
    VITAL("❤️ Infos vitales"),
    TREATMENTS("💊 Traitements"),
    HISTORY("🩺 Antécédents"),
    CONTACTS("📞 Contacts"),
    ADMIN("📋 Administratif"),
    NOTES("📝 Notes pour les secours"),
}
