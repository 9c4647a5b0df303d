package fr.belrelor.momopdfstudio

import android.net.Uri
import java.io.File

class PdfToPngOutputCallback(
    private val activity: MainActivity,
    private val file: File
) : (Uri) -> Unit {
    override fun invoke(outUri: Uri) {
        activity.runBg("PDF -> PNG") {
            // The page is read when the background task runs, not when the callback fires
            PdfEngine.pdfPageToPng(activity, file, activity.currentPage, outUri)
            // History records the fixed name page.png, whatever page number was exported.
            activity.recordHistory("PDF->PNG", "page.png")
        }
    }
}
