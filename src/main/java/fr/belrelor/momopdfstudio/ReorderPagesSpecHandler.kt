/*
 * Builds a copy of the PDF with its pages reordered by a user spec. It asks for a save location,
 * then reorders the pages and records history in one background job.
 */
package fr.belrelor.momopdfstudio

import java.io.File

/**
 * Handles user spec for ReorderPages. Calls activity.runBg + reorder.
 */
class ReorderPagesSpecHandler(
    private val activity: MainActivity,
    private val file: File
) : (String) -> Unit {

    override fun invoke(spec: String) {
        activity.askSavePdf("reordered_momo.pdf") { out ->
            activity.runBg("Reorder") {
                PdfEngine.reorderPages(activity, file, spec, out)
                // This line runs only if reorderPages returns normally.
                activity.recordHistory("Reorder", "reordered_momo.pdf")
            }
        }
    }
}
