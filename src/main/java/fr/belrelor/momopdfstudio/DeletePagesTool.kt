/*
 * Deletes the pages named by the spec from the PDF, writes the result to the output Uri, then
 * records history.
 */
package fr.belrelor.momopdfstudio

import android.net.Uri

import java.io.File

class DeletePagesTool(private val activity: MainActivity, private val file: File, private val spec: String, private val out: Uri) {
    /**
     * Suspends, so it must be called from a coroutine.
     */
    suspend fun run() {
        PdfEngine.deletePages(activity, file, spec, out)
        activity.recordHistory("Delete", "deleted_momo.pdf")
    }
}
