/*
 * Extracts the PDF's text, then shows it in a dialog on the main thread.
 */
package fr.belrelor.momopdfstudio

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TextExtractionTool(private val activity: MainActivity, private val file: File) {
    suspend fun run() {
        val text = PdfEngine.extractText(file)
        // The dialog is Android UI, so it is shown on the main dispatcher.
        withContext(Dispatchers.Main) {
            activity.showTextDialog("Texte / Text", text)
        }
    }
}
