/*
 * Converts the PDF to a Word .docx at the output Uri it is invoked with, then records history.
 */
package fr.belrelor.momopdfstudio

import android.net.Uri

import java.io.File

class PdfToWordTool(private val activity: MainActivity, private val file: File) : (Uri) -> Unit {
    override fun invoke(out: Uri) {
        activity.runBg("PDF -> Word") {
            PdfEngine.pdfToWordDocx(activity, file, out)
            // Reached only if the conversion returns without throwing.
            activity.recordHistory("PDF->Word", "document.docx")
        }
    }
}
