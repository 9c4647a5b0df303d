/*
 * Given the picked output Uri, a background job merges the captured PDF Uris into it, then logs a
 * history entry.
 */
package fr.belrelor.momopdfstudio

import android.net.Uri

class MergeOutputCallback(
    private val activity: MainActivity,
    private val uris: List<Uri>
) : (Uri) -> Unit {
    override fun invoke(outUri: Uri) {
        activity.runBg("Merge") {
            PdfEngine.mergePdfs(activity, uris, outUri)
            activity.recordHistory("Merge", "merged_momo.pdf")
        }
    }
}
