/*
 * Given the picked output Uri, a background job writes a page-numbered copy of the captured file
 * there, then records history.
 */
package fr.belrelor.momopdfstudio

import android.net.Uri
import java.io.File

class PageNumbersOutputCallback(
    private val activity: MainActivity,
    private val file: File
) : (Uri) -> Unit {
    override fun invoke(outUri: Uri) {
        activity.runBg("Page Numbers") {
            PdfEngine.addPageNumbers(activity, file, outUri)
            activity.recordHistory("Page Numbers", "numbered_momo.pdf")
        }
    }
}
