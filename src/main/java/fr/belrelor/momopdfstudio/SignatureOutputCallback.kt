/*
 * Once an output Uri is chosen, stamps the signature bitmap onto the activity's current page of
 * the PDF in a background job and records it in history.
 */
package fr.belrelor.momopdfstudio

import android.graphics.Bitmap
import android.net.Uri

import java.io.File

// Callback pour addSignatureBitmap
class SignatureOutputCallback(private val activity: MainActivity, private val pdfFile: File, private val bmp: Bitmap) : (Uri) -> Unit {
    override fun invoke(out: Uri) {
        activity.runBg("Signature") {
            PdfEngine.addSignatureBitmap(activity, pdfFile, activity.currentPage + 1, bmp, out)
            activity.recordHistory("Signature", "signed_momo.pdf")
        }
    }
}
