/*
 * Writes the typed text onto the page being viewed, into a new PDF. A save location is asked for
 * first, and then the work runs as a background job.
 */
package fr.belrelor.momopdfstudio

import java.io.File

/**
 * Handles the text for AddText. Calls PdfEngine.addTextOverlay on the current page.
 */
class AddTextSpecHandler(
    private val activity: MainActivity,
    private val file: File
) : (String) -> Unit {

    override fun invoke(txt: String) {
        activity.askSavePdf("text_momo.pdf") { out ->
            activity.runBg("Add Text") {
                // currentPage counts from zero, so the first page is sent as 1.
                PdfEngine.addTextOverlay(
                    activity, file,
                    activity.currentPage + 1, txt,
                    12f, 15f, out
                )
                activity.recordHistory("Add Text", "text_momo.pdf")
            }
        }
    }
}
