/*
 * Runs offline OCR on the PDF, then shows the recognized text in a dialog on the main thread.
 */
package fr.belrelor.momopdfstudio

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OcrTool(private val activity: MainActivity, private val file: File) {
    suspend fun run() {
        val text = PdfEngine.runOfflineOcr(file)
        // The dialog is Android UI, so it has to be shown on the main dispatcher.
        withContext(Dispatchers.Main) {
            activity.showTextDialog("OCR", text)
        }
    }
}
