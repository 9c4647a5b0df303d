/*
 * Writes a copy rotated by the constructor's deg into the given Uri as a background job, then
 * records it in history.
 */
package fr.belrelor.momopdfstudio

import android.net.Uri

import java.io.File

/**
 * Handles output Uri for RotatePages. Calls PdfEngine.rotatePages.
 */
class RotatePagesUriHandler(
    private val activity: MainActivity,
    private val file: File,
    private val deg: Int
) : (Uri) -> Unit {

    override fun invoke(out: Uri) {
        activity.runBg("Rotate") {
            PdfEngine.rotatePages(activity, file, deg, "", out)
            // With deg 90, the history label reads "Rotate 90".
            activity.recordHistory("Rotate $deg", "rotated_momo.pdf")
        }
    }
}
