/*
 * Takes a page spec, asks the user where to save the PDF, then splits the PDF into that location.
 */
package fr.belrelor.momopdfstudio

import java.io.File

class SplitTool(private val activity: MainActivity, private val file: File) : (String) -> Unit {
    override fun invoke(spec: String) {
        // The split only starts inside this callback, after an output Uri has been chosen.
        activity.askSavePdf("split_momo.pdf") { out ->
            activity.runBg("Split") { PdfEngine.splitPages(activity, file, spec, out); activity.recordHistory("Split", "split_momo.pdf") }
        }
    }
}
