package com.valtatix.app.ui.emergency

import java.io.File

/** A finished PDF plus the intent it should trigger; the screen owns the Context-side launch. */
data class PdfRequest(
    val file: File,
    val print: Boolean,
)
