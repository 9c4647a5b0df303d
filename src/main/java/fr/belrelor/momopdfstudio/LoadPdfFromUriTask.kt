package fr.belrelor.momopdfstudio

import kotlinx.coroutines.CoroutineScope

/**
 * Refreshes the page count and renders after a PDF was loaded from a Uri.
 */
class LoadPdfFromUriTask(
    private val activity: MainActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // All the work is delegated to the activity; this task holds no state of its own.
        activity.refreshPageCountAndRender()
    }
}
