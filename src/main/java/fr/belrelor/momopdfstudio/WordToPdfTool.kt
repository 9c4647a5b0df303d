/*
 * Converts the Word document at docxUri into a PDF at the output Uri it is invoked with, then
 * records history.
 */
package fr.belrelor.momopdfstudio

import android.net.Uri

class WordToPdfTool(private val activity: MainActivity, private val docxUri: Uri) : (Uri) -> Unit {
    override fun invoke(out: Uri) {
        activity.runBg("Word -> PDF") { PdfEngine.wordDocxToPdf(activity, docxUri, out); activity.recordHistory("Word->PDF", "word_momo.pdf") }
    }
}
