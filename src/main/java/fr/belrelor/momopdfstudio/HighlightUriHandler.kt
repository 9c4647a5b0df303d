/*
 * Highlights a fixed area of the page being viewed into the output Uri it is given, as one
 * background job.
 */
package fr.belrelor.momopdfstudio

import android.net.Uri

import java.io.File

/**
 * Handles output Uri for Highlight. Calls PdfEngine.addHighlight.
 */
class HighlightUriHandler(
    private val activity: MainActivity,
    private val file: File
) : (Uri) -> Unit {

    override fun invoke(out: Uri) {
        activity.runBg("Highlight") {
            PdfEngine.addHighlight(
                activity, file,
                activity.currentPage + 1,
                10f, 20f, 70f, 26f, out
            )
            // This line runs only if addHighlight returns normally. The logged name is fixed and
            // is not read from out.
            activity.recordHistory("Highlight", "highlighted_momo.pdf")
        }
    }
}
