/*
 * Compresses the held PDF at the given quality into the output Uri it is invoked with, then
 * records a "Compress" history entry.
 */
package fr.belrelor.momopdfstudio

import android.net.Uri

import java.io.File

class CompressTool(private val activity: MainActivity, private val file: File, private val quality: Int) : (Uri) -> Unit {
    override fun invoke(out: Uri) {
        activity.runBg("Compress") { PdfEngine.compressPdf(activity, file, quality, out); activity.recordHistory("Compress", "compressed_momo.pdf") }
    }
}
