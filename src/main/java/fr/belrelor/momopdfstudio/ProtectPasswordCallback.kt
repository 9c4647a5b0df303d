/*
 * Takes a password, asks where to save under a suggested name, and only once a Uri is picked runs
 * a background job that protects the file into it.
 */
package fr.belrelor.momopdfstudio

import java.io.File

class ProtectPasswordCallback(
    private val activity: MainActivity,
    private val file: File
) : (String) -> Unit {
    override fun invoke(password: String) {
        activity.askSavePdf("protected_momo.pdf") { outUri ->
            activity.runBg("Protect") {
                PdfEngine.protectPdf(activity, file, password, outUri)
                // The history name is fixed and is reached only if protectPdf returns without
                // throwing.
                activity.recordHistory("Protect", "protected_momo.pdf")
            }
        }
    }
}
