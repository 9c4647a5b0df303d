/*
 * Forwards the Uri of a picked PDF to the activity for loading.
 */
package fr.belrelor.momopdfstudio

import android.net.Uri

class OpenPdfCallback(private val activity: MainActivity) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        activity.loadPdfFromUri(uri)
    }
}
