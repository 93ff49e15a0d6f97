/*
 * Stand-in, not the app: Robolectric has no print service (PrintManager.print returns null). This
 * shadow runs the adapter that the app passes, through layout and then write into a file, and
 * returns a job. Registered in robolectric.properties.
 */
package com.valtatix.stubs

import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintJobInfo
import android.print.PrintManager
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PrintManager::class)
class ShadowPrintManager {
    @RealObject
    private lateinit var realManager: PrintManager

    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        val output = File.createTempFile("print-", ".pdf")
        var laidOut = false
        var written = false
        val cancel = CancellationSignal()
        documentAdapter.onStart()
        documentAdapter.onLayout(
            null,
            attributes ?: PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(),
            cancel,
            object : PrintDocumentAdapter.LayoutResultCallback() {
                override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
                    laidOut = true
                }
            },
            null,
        )
        // Only a layout finished inside onLayout counts: a later callback or onLayoutFailed leaves
        // nothing written and print returns null, whereas the platform's print spooler waits for
        // the callbacks.
        if (laidOut) {
            ParcelFileDescriptor.open(
                output,
                ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE,
            ).use { descriptor ->
                documentAdapter.onWrite(
                    arrayOf(PageRange.ALL_PAGES),
                    descriptor,
                    cancel,
                    object : PrintDocumentAdapter.WriteResultCallback() {
                        override fun onWriteFinished(pages: Array<out PageRange>) {
                            written = true
                        }
                    },
                )
            }
        }
        documentAdapter.onFinish()
        if (!written) return null
        lastOutput = output
        val info = PrintJobInfo().apply { label = printJobName }
        return ReflectionHelpers.callConstructor(
            PrintJob::class.java,
            ClassParameter.from(PrintJobInfo::class.java, info),
            ClassParameter.from(PrintManager::class.java, realManager),
        )
    }

    companion object {
        /** The file the last printed document was written to. */
        @JvmStatic
        var lastOutput: File? = null
    }
}
