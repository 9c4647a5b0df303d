/*
 * Renders the current page at the current zoom on the caller's dispatcher, then shows the bitmap
 * and a page counter on the main thread.
 */
package fr.belrelor.momopdfstudio

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renders the current page to bitmap and displays it in ImageView.
 */
class RenderCurrentPageTask(
    private val file: File,
    private val activity: MainActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val bmp = PdfEngine.renderPage(file, activity.currentPage, activity.zoomScale)
        // Views may only be touched on the main thread.
        withContext(Dispatchers.Main) {
            activity.binding.ivPdfPage.setImageBitmap(bmp)
            // With currentPage 0 and 5 pages, this shows "Page 1 / 5".
            activity.binding.tvPageInfo.text = "Page ${activity.currentPage + 1} / ${activity.totalPages}"
        }
    }
}
