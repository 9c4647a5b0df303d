/*
 * Presses MainActivity's buttons, answers its dialogs and pickers, and reads each output back with
 * PDFBox or POI. A fresh activity is set up for each test, and source PDFs are written to a
 * temporary folder with page widths that let renders be told apart. Pickers are answered through
 * the stubs' deliver, and settle runs between steps. Tools run in the order a user would follow:
 * tool opens the menu and taps a label, type or ok answers the input dialog, then pick or saveTo
 * answers the picker.
 */
package fr.belrelor.momopdfstudio

import android.content.ClipData
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate

import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import com.tom_roush.pdfbox.rendering.PDFRenderer
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.text.PDFTextStripperByArea

import java.io.File
import java.nio.file.Files

import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import stubs.Launcher.Companion.deliver
import stubs.Launcher.Companion.settle

/** Drives MainActivity as a user would: its buttons, its dialogs and the pickers that it starts. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A new temporary folder per test instance holds inputs and outputs.
     */
    private val dir: File = Files.createTempDirectory("momo").toFile()
    /**
     * Created, started and resumed for each test, since JUnit makes a new instance per test.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * A getter, not a stored value: after a theme switch the controller hands back the recreated
     * activity.
     */
    private val app get() = controller.get()

    /** Leaves AppCompat's list of activities, which a theme switch recreates. */
    @After
    fun stop() {
        controller.pause().stop().destroy()
    }

    /** A PDF with one page per text; page i is (200 + 100 i) x 400 points. */
    private fun pdf(vararg texts: String, name: String = "in.pdf") = File(dir, name).also { f ->
        PDDocument().use { doc ->
            texts.forEachIndexed { i, text ->
                val page = PDPage(PDRectangle(200f + 100 * i, 400f))
                // Widths run 200, 300, 400 points for pages 1, 2, 3.
                doc.addPage(page)
                PDPageContentStream(doc, page).use {
                    // Text at (20, 350) from the lower-left corner, near the top of the 400-point
                    // page.
                    it.beginText(); it.setFont(PDType1Font.HELVETICA, 12f); it.newLineAtOffset(20f, 350f); it.showText(text); it.endText()
                }
            }
            doc.save(f)
        }
    }

    /** A one-page PDF that holds the bitmap and no text. */
    private fun imagePdf(bmp: Bitmap) = File(dir, "image.pdf").also { f ->
        PDDocument().use { doc ->
            doc.addPage(PDPage(PDRectangle(bmp.width.toFloat(), bmp.height.toFloat())))
            // The image is drawn at its pixel size in points and fills the page.
            PDPageContentStream(doc, doc.getPage(0)).use { it.drawImage(LosslessFactory.createFromImage(doc, bmp), 0f, 0f) }
            doc.save(f)
        }
    }

    /**
     * Each page's text alone, trimmed, through the stripper's page range.
     */
    private fun texts(f: File) = PDDocument.load(f).use { d ->
        (1..d.numberOfPages).map { PDFTextStripper().apply { startPage = it; endPage = it }.getText(d).trim() }
    }

    private fun open(f: File) {
        // Opening goes through the real button and picker.
        app.binding.btnOpenPdf.performClick()
        pick(f)
    }

    /** Answers the document picker with these files, in this order. */
    private fun pick(vararg files: File) = deliver(app, Intent().apply {
        // A multiple-document result: the first URI starts the ClipData and the rest follow as
        // items, in order.
        clipData = ClipData.newRawUri(null, Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
    })

    /** Answers the save picker; returns the file written. */
    private fun saveTo(name: String) = File(dir, name).also { deliver(app, Intent().setData(Uri.fromFile(it))) }

    /**
     * Opens the Tools menu and taps the entry whose text contains label.
     */
    private fun tool(label: String) {
        app.binding.btnTools.performClick()
        choose(label)
    }

    private fun choose(label: String) {
        // Takes the first row containing label; "Split" matches "Extraire des pages / Split".
        dialog().listView.run { performItemClick(null, (0 until count).first { getItemAtPosition(it).toString().contains(label) }, 0) }
        settle(app)
    }

    /**
     * Fills the input dialog's EditText and presses OK.
     */
    private fun type(text: String) {
        custom<EditText>().setText(text)
        ok()
    }

    /** The positive button answers through a Handler, hence the idle main looper. */
    private fun ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> custom() = dialog().findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as T
    /**
     * Message of the latest dialog, where tool results and errors appear.
     */
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun status() = app.binding.tvStatus.text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Bitmap shown for the current page.
     */
    private fun page() = (app.binding.ivPdfPage.drawable as BitmapDrawable).bitmap

    // The main screen: jobs 1-7.

    @Test
    fun startShowsTitleSubtitleButtonsAndStatus() = with(app.binding) {
        assertEquals(app.getString(R.string.app_name), tvTitle.text)
        assertEquals(app.getString(R.string.subtitle), tvSubtitle.text)
        // The English texts show that the test locale is not French.
        assertEquals("Open PDF", btnOpenPdf.text)
        assertEquals("Open a PDF to begin.", tvStatus.text)
    }

    @Test
    fun openDrawsPageOne() {
        open(pdf("P1", "P2", "P3"))
        assertEquals("Page 1 / 3", app.binding.tvPageInfo.text)
        // 300 is the 200-point first page at the starting zoom of 1.5.
        assertEquals(300, page().width)
    }

    @Test
    fun pagesMoveWithinTheDocument() {
        open(pdf("P1", "P2"))
        // Prev on page 0 is ignored, so currentPage stays 0.
        app.binding.btnPrevPage.performClick()
        assertEquals(0, app.currentPage)
        app.binding.btnNextPage.performClick()
        // Rendering runs on IO, so the test waits for the page label.
        settle(app) { app.binding.tvPageInfo.text == "Page 2 / 2" }
        // The 300-point second page at 1.5 gives 450.
        assertEquals(450, page().width)
        // Next on the last page is ignored.
        app.binding.btnNextPage.performClick()
        assertEquals(1, app.currentPage)
    }

    @Test
    fun zoomRedrawsWithinBounds() {
        // Without a PDF the zoom still changes: 1.5 falls to 0.5 in five steps and stays there,
        // and each click toasts.
        repeat(9) { app.binding.btnZoomOut.performClick() }
        assertEquals(0.5f, app.zoomScale)
        assertEquals("Open a PDF first.", toast())
        open(pdf("P1"))
        val before = page()
        // 0.5 times 1.25 is 0.625, so the 200-point page renders 125 pixels wide.
        app.binding.btnZoomIn.performClick()
        settle(app) { page() !== before }
        assertEquals(125, page().width)
        // 0.625 reaches 3.73 after eight steps, and the ninth is clamped to 4.
        repeat(9) { app.binding.btnZoomIn.performClick() }
        assertEquals(4f, app.zoomScale)
    }

    @Test
    fun languageFlipsTextsAndMessages() {
        // The default is English, so one click turns French on and the status comes back in
        // French.
        app.binding.btnLang.performClick()
        assertTrue(app.isFrench)
        assertEquals("Outils", app.binding.btnTools.text)
        assertEquals("Langue : français", status())
    }

    @Test
    fun themeTurnsDarkAndKeepsTheDocument() {
        open(pdf("P1", "P2"))
        val light = app
        // Recreates the activity; the working copy and page count come back through saved state.
        app.binding.btnTheme.performClick()
        settle(app) { app !== light && app.binding.tvPageInfo.text == "Page 1 / 2" }
        // Night mode is a global setting, reset so later tests start from the system mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        assertNotSame(light, app)
        assertEquals(Configuration.UI_MODE_NIGHT_YES, app.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertEquals("Page 1 / 2", app.binding.tvPageInfo.text)
    }

    @Test
    fun undoTakesTheLastFinishedToolOff() {
        app.binding.btnUndo.performClick()
        assertEquals("Nothing to undo.", status())
        open(pdf("P1", "P2"))
        tool("Split")
        type("1")
        saveTo("split.pdf")
        app.binding.btnUndo.performClick()
        // The label names split_momo.pdf, the tool's fixed name, not the saved file.
        assertEquals("Undone: Split (split_momo.pdf). The original was never changed.", status())
        app.binding.btnUndo.performClick()
        assertEquals("Nothing to undo.", status())
    }

    // The Tools list: jobs 8-26, each output read back.

    private fun spec(label: String, spec: String): File {
        // Three pages; the input dialog gets spec and the save picker the output.
        open(pdf("P1", "P2", "P3"))
        tool(label)
        type(spec)
        return saveTo("out.pdf")
    }

    @Test
    fun mergeJoinsThePickedPdfsInOrder() {
        tool("Merge")
        // Two files picked together; the merge keeps the pick order.
        pick(pdf("A1", "A2", name = "a.pdf"), pdf("B1", name = "b.pdf"))
        assertEquals(listOf("A1", "A2", "B1"), texts(saveTo("out.pdf")))
    }

    /**
     * "1,3" keeps indices 0 and 2.
     */
    @Test
    fun splitKeepsTheSpecPages() = assertEquals(listOf("P1", "P3"), texts(spec("Split", "1,3")))

    /**
     * Removing page 2 of three leaves pages 1 and 3.
     */
    @Test
    fun deleteDropsTheSpecPages() = assertEquals(listOf("P1", "P3"), texts(spec("Delete", "2")))

    /**
     * Pages 3 and 1 come first, then page 2.
     */
    @Test
    fun reorderPutsTheSpecPagesFirst() = assertEquals(listOf("P3", "P1", "P2"), texts(spec("Reorder", "3,1")))

    @Test
    fun badSpecsAnswerWithTheErrorDialogAndNoHistory() {
        // With 3 pages, "2-9" passes the end; a blank delete spec selects every page and would
        // leave none.
        for ((label, spec) in listOf("Split" to "2-9", "Delete" to "")) {
            spec(label, spec)
            assertTrue(message().contains(if (spec == "") "No page" else "Invalid pages"))
        }
        // Failed jobs add nothing to history.
        app.binding.btnUndo.performClick()
        assertEquals("Nothing to undo.", status())
    }

    @Test
    fun rotateTurnsEveryPage() {
        open(pdf("P1", "P2"))
        tool("Rotate")
        // Index 2 in the angle list gives 90 * 3 = 270 on both pages.
        choose("270")
        assertEquals(listOf(270, 270), PDDocument.load(saveTo("out.pdf")).use { d -> d.pages.map { it.rotation } })
    }

    @Test
    fun compressReencodesImagesAsJpeg() {
        // A lossless image goes in; Low maps to quality 35.
        open(imagePdf(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }))
        tool("Compress")
        choose("Low")
        val image = PDDocument.load(saveTo("out.pdf")).use { d -> d.getPage(0).resources.run { getXObject(xObjectNames.single()) } }
        // JPEGFactory images report the jpg suffix.
        assertEquals("jpg", (image as PDImageXObject).suffix)
    }

    @Test
    fun imagesBecomeOnePageEachInPickedOrder() {
        // PNG widths 30 and 10, in that order.
        val files = listOf(30, 10).map { w ->
            File(dir, "$w.png").also { f -> f.outputStream().use { Bitmap.createBitmap(w, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
        tool("Images")
        pick(*files.toTypedArray())
        // Each image sets its page width in points.
        assertEquals(listOf(30f, 10f), PDDocument.load(saveTo("out.pdf")).use { d -> d.pages.map { it.mediaBox.width } })
    }

    @Test
    fun pngIsTheCurrentPage() {
        open(pdf("P1", "P2"))
        app.binding.btnNextPage.performClick()
        tool("PNG")
        // Page 2 is 300 points wide, and pdfPageToPng renders at 2x, giving 600.
        assertEquals(600, BitmapFactory.decodeFile(saveTo("page.png").path).width)
    }

    @Test
    fun textGoesOnTheCurrentPageFromItsTopLeft() {
        open(pdf("P1", "P2"))
        app.binding.btnNextPage.performClick()
        tool("Add text")
        type("Hello")
        val out = saveTo("out.pdf")
        val near = PDDocument.load(out).use { d ->
            PDFTextStripperByArea().run { addRegion("r", RectF(30f, 40f, 200f, 65f)); extractRegions(d.getPage(1)); getTextForRegion("r") }
        }
        // The text lands on page 2 only; page 1 still reads P1.
        assertEquals(listOf("Hello", "P1"), listOf(near.trim(), texts(out)[0]))
    }

    @Test
    fun highlightTintsItsBandOfTheCurrentPage() {
        open(pdf("P1"))
        tool("Highlight")
        val page = PDDocument.load(saveTo("out.pdf")).use { PDFRenderer(it).renderImage(0) }
        // Yellow at 40% over white leaves blue near 153, under 200.
        assertTrue(Color.blue(page.getPixel(80, 92)) < 200)
        // A pixel below the band and one to its left stay white.
        assertEquals(listOf(Color.WHITE, Color.WHITE), listOf(page.getPixel(80, 200), page.getPixel(10, 92)))
    }

    @Test
    fun signatureIsRefusedEmptyThenStampedOnTheCurrentPage() {
        open(pdf("P1", "P2"))
        app.binding.btnNextPage.performClick()
        tool("Signature")
        // Pressing OK on an untouched pad.
        ok()
        assertEquals("Sign first.", toast())
        tool("Signature")
        // One touch down makes the pad non-empty, as the later save shows.
        custom<SignatureView>().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        ok()
        // Only the second page, the current one, gains an image XObject.
        assertEquals(listOf(0, 1), PDDocument.load(saveTo("out.pdf")).use { d -> d.pages.map { it.resources.xObjectNames.count() } })
    }

    @Test
    fun watermarkGoesOnEveryPage() {
        open(pdf("P1", "P2"))
        tool("Watermark")
        type("DRAFT")
        // The watermark is extracted with each page's text.
        assertTrue(texts(saveTo("out.pdf")).all { "DRAFT" in it })
    }

    @Test
    fun pageNumbersCountEveryPage() {
        open(pdf("P1", "P2"))
        tool("Page numbers")
        // Each label follows its page's text.
        assertEquals(listOf("P1\n1 / 2", "P2\n2 / 2"), texts(saveTo("out.pdf")))
    }

    @Test
    fun protectLocksWithThePassword() {
        val out = spec("Protect", "secret")
        // Loading without the password fails.
        assertThrows(InvalidPasswordException::class.java) { PDDocument.load(out).close() }
        assertTrue(PDDocument.load(out, "secret").use { it.isEncrypted })
    }

    @Test
    fun unlockNeedsTheRightPassword() {
        // Locked with pw as both passwords before opening.
        open(pdf("P1").also { f -> PDDocument.load(f).use { it.protect(StandardProtectionPolicy("pw", "pw", AccessPermission())); it.save(f) } })
        tool("Unlock")
        type("wrong")
        saveTo("out.pdf")
        // A wrong password fails on load, and the error shows in a dialog.
        assertTrue(message().contains("password is incorrect"))
        tool("Unlock")
        type("pw")
        // With pw, the output is written without encryption.
        assertFalse(PDDocument.load(saveTo("out.pdf")).use { it.isEncrypted })
    }

    @Test
    fun pdfToolsAskForAnOpenPdf() {
        // Split needs an open PDF; withPdf only toasts.
        tool("Split")
        assertEquals("Open a PDF first.", toast())
    }

    @Test
    fun extractTextShowsThePdfText() {
        open(pdf("Hello", "World"))
        tool("Extract text")
        // Both page texts come back in one dialog.
        assertEquals("Hello\nWorld", message().trim())
    }

    @Test
    fun ocrReadsTextThatIsOnlyAnImage() {
        val bmp = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888)
        // The text exists only as pixels, so only OCR can find it.
        Canvas(bmp).apply { drawColor(Color.WHITE); drawText("MOMO 42", 40f, 130f, Paint().apply { textSize = 90f }) }
        open(imagePdf(bmp))
        tool("OCR")
        assertEquals("MOMO 42", message().trim())
    }

    @Test
    fun pdfToWordMakesAParagraphPerLine() {
        open(pdf("Hello", "World"))
        tool("PDF -> Word")
        // One paragraph per extracted line; empty ones are dropped before comparing.
        val docx = saveTo("out.docx").inputStream().use { XWPFDocument(it).use { d -> d.paragraphs.map { it.text } } }
        assertEquals(listOf("Hello", "World"), docx.filter { it.isNotEmpty() })
    }

    @Test
    fun wordToPdfKeepsTheTextOfPdfToWordOnAsManyPagesAsNeeded() {
        // Fifty pages of one line each.
        open(pdf(*Array(50) { "Line ${it + 1}" }))
        tool("PDF -> Word")
        val docx = saveTo("out.docx")
        tool("Word -> PDF")
        pick(docx)
        val pages = texts(saveTo("out.pdf"))
        assertEquals(listOf("Line 1", "Line 47", "Line 50"), listOf(pages[0].lines()[0], pages[1].lines()[0], pages[1].lines().last()))
    }
}
