/*
 * Takes the watermark text, asks where to save under a suggested name, and only once a Uri is
 * picked stamps the file in the background.
 */
package fr.belrelor.momopdfstudio

import java.io.File

class WatermarkTextCallback(
    private val activity: MainActivity,
    private val file: File
) : (String) -> Unit {
    override fun invoke(watermark: String) {
        activity.askSavePdf("watermark_momo.pdf") { outUri ->
            activity.runBg("Watermark") {
                PdfEngine.addWatermark(activity, file, watermark, outUri)
                // The history name is the fixed suggested name, not the picked Uri, and is
                // recorded only after addWatermark returns.
                activity.recordHistory("Watermark", "watermark_momo.pdf")
            }
        }
    }
}
