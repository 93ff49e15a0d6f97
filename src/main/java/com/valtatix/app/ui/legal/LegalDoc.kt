package com.valtatix.app.ui.legal

/**
 * The legal documents available, each made of one or more files
 * (e.g. Apache 2.0 + BSD for the library licences).
 */
enum class LegalDoc(val title: String, val emoji: String, val files: List<String>) {
    TERMS("Conditions générales d'utilisation", "📜", listOf("cgu.md")),
    PRIVACY("Politique de confidentialité", "🔐", listOf("confidentialite.md")),
    NOTICE("Mentions légales", "⚖️", listOf("mentions-legales.md")),
    COPYRIGHT("Copyright", "©️", listOf("copyright.md")),
    /**
     * Files are listed in display order; this one doc spans four files.
     */
    LICENSES("Licences des bibliothèques", "📚",
        listOf("licences.md", "apache-2.0.txt", "licences-bsd.md", "protobuf-bsd-3.txt")),
    MEDICAL("Avertissement médical", "🩺", listOf("avertissement-medical.md")),
}
