package fr.belrelor.momopdfstudio

import java.io.File

/**
 * Handles user spec for DeletePages. Asks for an output file, then calls activity.runBg.
 */
class DeletePagesSpecHandler(
    private val activity: MainActivity,
    private val file: File
) : (String) -> Unit {

    override fun invoke(spec: String) {
        activity.askSavePdf("deleted_momo.pdf") { out ->
            activity.runBg("Delete Pages") {
                PdfEngine.deletePages(activity, file, spec, out)
                // Runs only if deletePages returned without throwing. It logs the suggested file
                // name, not the Uri the user picked.
                activity.recordHistory("Delete Pages", "deleted_momo.pdf")
            }
        }
    }
}
