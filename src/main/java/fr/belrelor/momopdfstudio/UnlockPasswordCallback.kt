/*
 * Takes a password, asks where to save under a suggested name, and only once a Uri is picked runs
 * a background job that unlocks the file into it.
 */
package fr.belrelor.momopdfstudio

import java.io.File

class UnlockPasswordCallback(
    private val activity: MainActivity,
    private val file: File
) : (String) -> Unit {
    override fun invoke(password: String) {
        activity.askSavePdf("unlocked_momo.pdf") { outUri ->
            activity.runBg("Unlock") {
                PdfEngine.unlockPdf(activity, file, password, outUri)
                // The history name is fixed and is reached only if unlockPdf returns without
                // throwing.
                activity.recordHistory("Unlock", "unlocked_momo.pdf")
            }
        }
    }
}
