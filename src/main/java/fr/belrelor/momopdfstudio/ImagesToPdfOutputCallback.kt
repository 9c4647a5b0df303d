/*
 * Given the picked output Uri, a background job writes the captured images into one PDF there,
 * then logs a history entry.
 */
package fr.belrelor.momopdfstudio

import android.net.Uri

class ImagesToPdfOutputCallback(
    private val activity: MainActivity,
    private val uris: List<Uri>
) : (Uri) -> Unit {
    override fun invoke(outUri: Uri) {
        activity.runBg("Images -> PDF") {
            PdfEngine.imagesToPdf(activity, uris, outUri)
            activity.recordHistory("Images->PDF", "images_momo.pdf")
        }
    }
}
