/*
 * Runs offline PDF operations on PDFBox-Android, Tesseract and Apache POI. Each is a single call
 * that reads a File or content URIs and writes its result to the output URI given by the caller.
 * Most edits go through edit, which loads the file, applies a change and saves to the output.
 * Drawing goes through stamp, which appends a content stream to a page. keepPages rebuilds the
 * page order for split, delete and reorder from indices given by pageIndices, and no state is kept
 * between calls apart from the shared Helvetica font.
 */
package fr.belrelor.momopdfstudio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.googlecode.tesseract.android.TessBaseAPI
import com.tom_roush.pdfbox.io.MemoryUsageSetting
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import com.tom_roush.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState
import com.tom_roush.pdfbox.rendering.PDFRenderer
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.util.Matrix

import org.apache.poi.xwpf.usermodel.XWPFDocument

import java.io.File

/**
 * Moteur PDF hors ligne. Positions en % de la page, depuis le coin haut-gauche.
 */
object PdfEngine {
    /**
     * Standard Helvetica; write draws with it, and its glyph widths, in thousandths of the font
     * size, serve for centring and wrapping.
     */
    private val font = PDType1Font.HELVETICA

    /**
     * pageIndex is zero-based; scale 1 gives one pixel per point, so a 200-point-wide page at 1.5
     * is 300 pixels wide.
     */
    fun renderPage(file: File, pageIndex: Int, scale: Float): Bitmap =
        PDDocument.load(file).use { PDFRenderer(it).renderImage(pageIndex, scale) }

    /**
     * Text of all pages in one string.
     */
    fun extractText(file: File): String = PDDocument.load(file).use { PDFTextStripper().getText(it) }

    /**
     * Tesseract is pointed at the PDF's own folder for its English data.
     */
    fun runOfflineOcr(file: File): String = PDDocument.load(file).use { doc ->
        val tess = TessBaseAPI().apply { init(file.parent, "eng") }
        // Pages render at 3x for recognition; page texts are joined by newlines, and tess.end runs
        // after the join.
        val renderer = PDFRenderer(doc)
        (0 until doc.numberOfPages).joinToString("\n") { tess.setImage(renderer.renderImage(it, 3f)); tess.getUTF8Text() }.also { tess.end() }
    }

    /**
     * Sources are added in list order, so the output holds the first file's pages first.
     */
    fun mergePdfs(ctx: Context, uris: List<Uri>, out: Uri) = PDFMergerUtility().run {
        uris.forEach { addSource(ctx.contentResolver.openInputStream(it)) }
        destinationStream = ctx.contentResolver.openOutputStream(out)
        // Merges in main memory, without temporary files.
        mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly())
    }

    /**
     * Keeps only the spec's pages, in its order; a blank spec keeps them all.
     */
    fun splitPages(ctx: Context, file: File, spec: String, out: Uri) = keepPages(ctx, file, out) { pageIndices(spec, it) }

    /**
     * With 3 pages and "2", keeps indices 0 and 2; a blank spec selects every page, so nothing
     * would remain and require throws before anything is written.
     */
    fun deletePages(ctx: Context, file: File, spec: String, out: Uri) = keepPages(ctx, file, out) { n ->
        ((0 until n) - pageIndices(spec, n).toSet()).also { require(it.isNotEmpty()) { "Aucune page ne resterait / No page would be left" } }
    }

    /** The spec's pages first, in its order, then the others as they were. */
    fun reorderPages(ctx: Context, file: File, spec: String, out: Uri) = keepPages(ctx, file, out) { n ->
        pageIndices(spec, n).let { it + ((0 until n) - it.toSet()) }
    }

    /**
     * Adds to the existing rotation modulo 360: 270 plus 180 gives 90.
     */
    fun rotatePages(ctx: Context, file: File, degrees: Int, spec: String, out: Uri) = edit(ctx, file, out) { doc ->
        pageIndices(spec, doc.numberOfPages).forEach { doc.getPage(it).apply { rotation = (rotation + degrees) % 360 } }
    }

    fun compressPdf(ctx: Context, file: File, quality: Int, out: Uri) = edit(ctx, file, out) { doc ->
        for (page in doc.pages) {
            // A page without resources has no images to replace.
            val res = page.resources ?: continue
            for (name in res.xObjectNames) {
                // Only image XObjects are re-encoded; other XObjects are left alone.
                val img = res.getXObject(name) as? PDImageXObject ?: continue
                // Stored under the same name, so the page content still refers to it; quality 35
                // becomes 0.35.
                res.put(name, JPEGFactory.createFromImage(doc, img.image, quality / 100f))
            }
        }
    }

    /**
     * Images are not scaled: a 30 x 50 pixel image becomes a 30 x 50 point page with the image
     * drawn at the origin.
     */
    fun imagesToPdf(ctx: Context, uris: List<Uri>, out: Uri) = PDDocument().use { doc ->
        for (uri in uris) {
            // The stream is closed after decoding.
            val bmp = ctx.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            val page = PDPage(PDRectangle(bmp.width.toFloat(), bmp.height.toFloat()))
            doc.addPage(page)
            stamp(doc, page) { it.drawImage(LosslessFactory.createFromImage(doc, bmp), 0f, 0f) }
        }
        save(ctx, doc, out)
    }

    fun pdfPageToPng(ctx: Context, file: File, pageIndex: Int, out: Uri) {
        // Fixed 2x scale, so a 300-point-wide page gives a 600-pixel PNG.
        ctx.contentResolver.openOutputStream(out)!!.use { renderPage(file, pageIndex, 2f).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * pageNumber is one-based, and y runs down from the top while PDF space runs up, hence 1 - y /
     * 100: on a 200 x 400 page, x 10 and y 10 put the baseline at (20, 360).
     */
    fun addTextOverlay(ctx: Context, file: File, pageNumber: Int, text: String, x: Float, y: Float, out: Uri) = edit(ctx, file, out) { doc ->
        val page = doc.getPage(pageNumber - 1)
        val box = page.mediaBox
        stamp(doc, page) { it.write(text, 18f, Matrix.getTranslateInstance(box.width * x / 100, box.height * (1 - y / 100))) }
    }

    /**
     * Left, top, right and bottom are page percentages, with top above bottom.
     */
    fun addHighlight(ctx: Context, file: File, pageNumber: Int, left: Float, top: Float, right: Float, bottom: Float, out: Uri) =
        edit(ctx, file, out) { doc ->
            val page = doc.getPage(pageNumber - 1)
            val box = page.mediaBox
            stamp(doc, page) { cs ->
                // PDFBox-Android draws fills with the stroking alpha: both are set.
                cs.setGraphicsStateParameters(PDExtendedGraphicsState().apply { nonStrokingAlphaConstant = 0.4f; strokingAlphaConstant = 0.4f })
                // Yellow at 40% opacity; over white, blue drops from 255 to about 153.
                cs.setNonStrokingColor(1f, 0.9f, 0f)
                // The rectangle starts from its lower edge in PDF space: on a 200 x 400 page, 10,
                // 20, 50, 30 gives x 20, y 280, width 80 and height 40.
                cs.addRect(box.width * left / 100, box.height * (1 - bottom / 100), box.width * (right - left) / 100, box.height * (bottom - top) / 100)
                cs.fill()
            }
        }

    /**
     * The image is 30% of the page width and starts at 65% of it, so it ends at 95%; it sits 30
     * points above the bottom and keeps the bitmap's aspect: a 600-point page and a 300 x 100
     * bitmap give 180 x 60 points.
     */
    fun addSignatureBitmap(ctx: Context, file: File, pageNumber: Int, bmp: Bitmap, out: Uri) = edit(ctx, file, out) { doc ->
        val page = doc.getPage(pageNumber - 1)
        val w = page.mediaBox.width * 0.3f
        stamp(doc, page) { it.drawImage(LosslessFactory.createFromImage(doc, bmp), page.mediaBox.width * 0.65f, 30f, w, w * bmp.height / bmp.width) }
    }

    /**
     * Every page gets the text.
     */
    fun addWatermark(ctx: Context, file: File, text: String, out: Uri) = edit(ctx, file, out) { doc ->
        for (page in doc.pages) stamp(doc, page) { cs ->
            cs.setNonStrokingColor(0.7f)
            // 48-point grey text turned 45 degrees, anchored 20% across and 30% up from the
            // lower-left corner.
            cs.write(text, 48f, Matrix.getRotateInstance(Math.PI / 4, page.mediaBox.width * 0.2f, page.mediaBox.height * 0.3f))
        }
    }

    /**
     * Each label reads "i / n", one-based.
     */
    fun addPageNumbers(ctx: Context, file: File, out: Uri) = edit(ctx, file, out) { doc ->
        doc.pages.forEachIndexed { i, page ->
            val label = "${i + 1} / ${doc.numberOfPages}"
            // The label's width in points is units * 12 / 1000, so on a 200-point page a 24-point
            // label starts at 88, with its baseline 20 points above the bottom.
            stamp(doc, page) { it.write(label, 12f, Matrix.getTranslateInstance((page.mediaBox.width - font.getStringWidth(label) * 12 / 1000) / 2, 20f)) }
        }
    }

    fun protectPdf(ctx: Context, file: File, password: String, out: Uri) = edit(ctx, file, out) {
        // The same password serves as owner and user password, with default permissions and a
        // 256-bit key.
        it.protect(StandardProtectionPolicy(password, password, AccessPermission()).apply { encryptionKeyLength = 256 })
    }

    /**
     * Loads with the given password, so a wrong one throws from load before the output stream is
     * opened; the flag makes save write without encryption.
     */
    fun unlockPdf(ctx: Context, file: File, password: String, out: Uri) = edit(ctx, file, out, password) { it.isAllSecurityToBeRemoved = true }

    /**
     * One paragraph per line of extracted text, blank lines included.
     */
    fun pdfToWordDocx(ctx: Context, file: File, out: Uri) = XWPFDocument().use { docx ->
        extractText(file).lines().forEach { docx.createParagraph().createRun().setText(it) }
        // docx::write fills the opened stream, and use closes it.
        ctx.contentResolver.openOutputStream(out)!!.use(docx::write)
    }

    fun wordDocxToPdf(ctx: Context, docxUri: Uri, out: Uri) = PDDocument().use { doc ->
        val paragraphs = ctx.contentResolver.openInputStream(docxUri).use { XWPFDocument(it).use { d -> d.paragraphs.map { p -> p.text } } }
        // Lines are wrapped to 495 points, the A4 width of 595 less 50-point margins on each side,
        // and grouped 46 to a page.
        paragraphs.flatMap { wrap(it, 495f) }.chunked(46).forEach { lines ->
            val page = PDPage(PDRectangle.A4)
            doc.addPage(page)
            stamp(doc, page) { cs -> lines.forEachIndexed { i, line -> cs.write(line, 12f, Matrix.getTranslateInstance(50f, 790f - 16 * i)) } }
        }
        save(ctx, doc, out)
    }

    /** Zero-based indices of a one-based spec such as "1-3,5", in its order; empty means every page. */
    private fun pageIndices(spec: String, count: Int): List<Int> =
        if (spec.isBlank()) List(count) { it } else spec.split(',').flatMap { part ->
            val ends = part.split('-').map { it.trim().toIntOrNull() }
            // A missing or non-numeric end becomes 0, which fails the check below; a single number
            // such as "5" gives 5 for both ends.
            val first = ends.first() ?: 0
            val last = ends.last() ?: 0
            // Rejects more than one dash, reversed ranges, zero and pages past the end: with 3
            // pages, "2-9" fails.
            require(ends.size <= 2 && first in 1..last && last <= count) { "Pages invalides / Invalid pages: \"$part\" (1-$count)" }
            // "1-3" becomes 0, 1, 2.
            first - 1 until last
        }

    /** Lines of at most width points at 12 pt. */
    private fun wrap(text: String, width: Float) = text.split(' ').fold(mutableListOf("")) { lines, word ->
        val line = if (lines.last().isEmpty()) word else lines.last() + " " + word
        // The first word of a line is kept even when wider than width, so such a word gets a line
        // of its own.
        if (lines.last().isEmpty() || font.getStringWidth(line) * 12 / 1000 <= width) lines[lines.size - 1] = line else lines += word
        lines
    }

    private fun keepPages(ctx: Context, file: File, out: Uri, pick: (Int) -> List<Int>) = edit(ctx, file, out) { doc ->
        val pages = doc.pages.toList()
        // pick gets the page count before any change.
        val keep = pick(pages.size)
        // The page objects were captured first, so removing them all and adding back in keep's
        // order drops or reorders pages.
        pages.forEach { doc.removePage(it) }
        keep.forEach { doc.addPage(pages[it]) }
    }

    /**
     * An exception from load or change stops before save, so nothing is written to out; use closes
     * the document either way.
     */
    private fun edit(ctx: Context, file: File, out: Uri, password: String = "", change: (PDDocument) -> Unit) =
        PDDocument.load(file, password).use { change(it); save(ctx, it, out) }

    /**
     * The non-null assertion throws if the resolver gives no stream.
     */
    private fun save(ctx: Context, doc: PDDocument, out: Uri) = ctx.contentResolver.openOutputStream(out)!!.use { doc.save(it) }

    /**
     * Appends after the page's existing content with compression; the last flag resets the
     * graphics state, so earlier transforms on the page do not move the stamp.
     */
    private fun stamp(doc: PDDocument, page: PDPage, draw: (PDPageContentStream) -> Unit) =
        PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true).use(draw)

    /**
     * Text is placed by a full text matrix, so callers pass a translation or rotation rather than
     * offsets.
     */
    private fun PDPageContentStream.write(text: String, size: Float, at: Matrix) {
        beginText()
        setFont(font, size)
        setTextMatrix(at)
        showText(text)
        endText()
    }
}
