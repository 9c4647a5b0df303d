/*
 * Shows a PDF one page at a time and offers a menu of PDF tools. Each tool is a chain of dialogs
 * and system pickers that ends in a background job. An opened document is copied into the cache as
 * working.pdf. That copy, the page index, the zoom and the language are the state that the tools
 * and page buttons read, and they survive recreation through the instance-state bundle. Each
 * picker holds a single pending callback, so pick and askSave set the callback before launching
 * and only the latest request is answered. Finished jobs add a label to history, which Undo only
 * pops.
 */
package fr.belrelor.momopdfstudio

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.tom_roush.pdfbox.pdmodel.PDDocument

import fr.belrelor.momopdfstudio.databinding.ActivityMainBinding

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * MIME types passed to the document pickers; DOCX is the Word Open XML type used by both Word
 * conversions.
 */
private const val PDF = "application/pdf"
private const val DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"

/**
 * Écran principal : ouvre un PDF, l'affiche page par page et lance les outils.
 */
class MainActivity : AppCompatActivity() {
    lateinit var binding: ActivityMainBinding
    /**
     * Zero-based index of the page shown; SignatureOutputCallback adds 1 to it to get a one-based
     * page.
     */
    var currentPage = 0
    /**
     * Stays 0 until a page count is read, which makes showPage refuse every page and keeps file
     * out of the saved state.
     */
    var totalPages = 0
    /**
     * Render scale, kept between 0.5 and 4 by the zoom buttons, each step multiplying or dividing
     * by 1.25.
     */
    var zoomScale = 1.5f
    /**
     * Starts from the device language: true only when its code is fr.
     */
    var isFrench = Locale.getDefault().language == "fr"
    /**
     * Working copy in the cache, null until a PDF is opened; withPdf and showPage check it.
     */
    private var file: File? = null
    /**
     * Labels of finished tools, newest last.
     */
    private val history = ArrayList<String>()
    /**
     * Main-thread scope, cancelled in onDestroy together with any job still running in it.
     */
    private val scope = MainScope()

    /**
     * Single slot for the picker's answer; pick replaces it before each launch.
     */
    private var onPicked: (List<Uri>) -> Unit = {}
    /**
     * An empty list, as from a dismissed picker, never reaches the callback.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { if (it.isNotEmpty()) onPicked(it) }
    private var onSaved: (Uri) -> Unit = {}
    /**
     * A cancelled result has no data URI and is dropped.
     */
    private val saver = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { it.data?.data?.let(onSaved) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs only after recreation; the keys match onSaveInstanceState, which always writes
        // history, hence the non-null assertion.
        savedInstanceState?.run {
            isFrench = getBoolean("fr"); currentPage = getInt("page"); zoomScale = getFloat("zoom")
            history.addAll(getStringArrayList("history")!!)
            // "file" is absent when no page count had been read, so the restored activity then
            // starts with no document.
            file = getString("file")?.let(::File)
        }
        applyLanguage()
        setStatus(t("Ouvrez un PDF pour commencer.", "Open a PDF to begin."))
        // Re-reads the page count of the restored copy off the main thread before rendering.
        if (file != null) scope.launch(Dispatchers.IO) { refreshPageCountAndRender() }
        with(binding) {
            // Only the first picked URI is opened, even though the picker allows several.
            btnOpenPdf.setOnClickListener { pick(PDF) { OpenPdfCallback(this@MainActivity)(it[0]) } }
            btnTools.setOnClickListener { showTools() }
            btnUndo.setOnClickListener {
                // Pops only the newest label and touches no file.
                val last = history.removeLastOrNull()
                setStatus(if (last == null) t("Rien à annuler.", "Nothing to undo.")
                    else t("Annulé : $last. L'original n'a jamais changé.", "Undone: $last. The original was never changed."))
            }
            btnLang.setOnClickListener { isFrench = !isFrench; applyLanguage(); setStatus(t("Langue : français", "Language: English")) }
            btnTheme.setOnClickListener {
                // The current mode is read from the configuration, so this flips whatever is
                // showing, including a night mode chosen by the system.
                val night = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
                // Changing the default mode makes AppCompat recreate the activity, and the
                // saved-state bundle carries the document across.
                AppCompatDelegate.setDefaultNightMode(if (night) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES)
            }
            // showPage drops out-of-range pages, so Prev on the first page does nothing.
            btnPrevPage.setOnClickListener { showPage(currentPage - 1) }
            btnNextPage.setOnClickListener { showPage(currentPage + 1) }
            // From the starting 1.5, In gives 1.875, then 2.34, 2.93 and 3.66; the fifth step
            // would pass 4 and is clamped.
            btnZoomIn.setOnClickListener { zoomScale = (zoomScale * 1.25f).coerceAtMost(4f); showPage(currentPage) }
            // Dividing, 1.5 goes to 1.2, 0.96, 0.768 and 0.614, then to 0.5 instead of 0.49.
            btnZoomOut.setOnClickListener { zoomScale = (zoomScale / 1.25f).coerceAtLeast(0.5f); showPage(currentPage) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("fr", isFrench); outState.putInt("page", currentPage); outState.putFloat("zoom", zoomScale)
        // The path is kept only once a page count exists, so a copy that never loaded is not
        // reopened after recreation.
        outState.putStringArrayList("history", history); outState.putString("file", file?.path.takeIf { totalPages > 0 })
    }

    override fun onDestroy() {
        // Cancels every coroutine launched in scope, including runBg jobs.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Picks the French or English text by isFrench; messages are built at each call, so a language
     * switch affects only later ones.
     */
    private fun t(fr: String, en: String) = if (isFrench) fr else en

    /**
     * Re-labels the buttons; the language button names the other language.
     */
    private fun applyLanguage() = with(binding) {
        btnOpenPdf.text = t("Ouvrir un PDF", "Open PDF")
        btnTools.text = t("Outils", "Tools")
        btnUndo.text = t("Annuler", "Undo")
        btnLang.text = t("English", "Français")
        btnTheme.text = t("Thème", "Theme")
    }

    fun setStatus(msg: String) { binding.tvStatus.text = msg }

    fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    /**
     * Shows the progress bar and sets the status to the label plus an ellipsis on the calling
     * thread, then runs block through runBgCoroutine on Dispatchers.IO.
     */
    fun runBg(label: String, block: suspend () -> Unit) {
        binding.progressBar.visibility = View.VISIBLE
        setStatus("$label…")
        scope.launch(Dispatchers.IO) { runBgCoroutine(label, block) }
    }

    fun recordHistory(action: String, fileName: String) {
        // Stored as "action (file)", for example "Split (split_momo.pdf)", which Undo echoes back.
        history.add("$action ($fileName)")
    }

    /**
     * The whole body runs inside runBg, on the IO dispatcher.
     */
    fun loadPdfFromUri(uri: Uri) = runBg("Ouvrir / Open") {
        // Every open overwrites the same cache file, replacing the previous document.
        val copy = File(cacheDir, "working.pdf")
        // Copied so that PdfEngine can load it as a plain File.
        contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
        file = copy
        // Reset before LoadPdfFromUriTask runs, so the old page count and position do not apply to
        // the new file.
        currentPage = 0
        totalPages = 0
        LoadPdfFromUriTask(this)(scope)
    }

    suspend fun refreshPageCountAndRender() {
        // Does nothing without a working copy.
        val f = file ?: return
        // The document is opened only to count its pages and is closed again by use.
        totalPages = PDDocument.load(f).use { it.numberOfPages }
        RenderCurrentPageTask(f, this)(scope)
    }

    private fun showPage(page: Int) {
        // Without a document it only toasts, since askForPdf returns Unit.
        val f = file ?: return askForPdf()
        // With 2 pages, 0 and 1 pass; -1 from Prev and 2 from Next are ignored, and currentPage
        // keeps its value.
        if (page !in 0 until totalPages) return
        currentPage = page
        // Renders on IO; the task gets the launched coroutine's scope.
        scope.launch(Dispatchers.IO) { RenderCurrentPageTask(f, this@MainActivity)(this) }
    }

    fun showTextDialog(title: String, text: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(text).setPositiveButton("OK", null).show()
    }

    private fun pick(mime: String, cb: (List<Uri>) -> Unit) {
        // A second pick before the first is answered replaces its callback.
        onPicked = cb
        picker.launch(arrayOf(mime))
    }

    private fun askSave(mime: String, name: String, cb: (Uri) -> Unit) {
        onSaved = cb
        // ACTION_CREATE_DOCUMENT lets the user choose where to write; name only fills in the
        // suggested title.
        saver.launch(Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mime).putExtra(Intent.EXTRA_TITLE, name))
    }

    fun askSavePdf(name: String, cb: (Uri) -> Unit) = askSave(PDF, name, cb)

    private fun askText(title: String, password: Boolean = false, cb: (String) -> Unit) {
        val edit = EditText(this)
        // Masks the typed text; input stays plain text otherwise.
        if (password) edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // The callback runs only on OK; dismissing the dialog drops the input.
        AlertDialog.Builder(this).setTitle(title).setView(edit).setPositiveButton("OK") { _, _ -> cb(edit.text.toString()) }.show()
    }

    private fun choose(title: String, items: List<String>, cb: (Int) -> Unit) {
        // Hands back the tapped index, which callers map into their own list.
        AlertDialog.Builder(this).setTitle(title).setItems(items.toTypedArray()) { _, i -> cb(i) }.show()
    }

    /**
     * Returns a lambda, so file is checked when the tool is chosen, not when the list is built.
     */
    private fun withPdf(run: (File) -> Unit): () -> Unit = { file?.let(run) ?: askForPdf() }

    private fun askForPdf() = toast(t("Ouvrez d'abord un PDF.", "Open a PDF first."))

    private fun showTools() {
        // Shared dialog titles; like the tool labels, they show both languages at once.
        val spec = "Pages (ex. / e.g. 1-3,5)"
        val password = "Mot de passe / Password"
        // Label and action pairs in menu order; Rotate's angle index i gives 90 * (i + 1), so
        // "270°" at index 2 gives 270.
        val tools = listOf<Pair<String, () -> Unit>>(
            "Fusionner / Merge PDFs" to { pick(PDF) { askSavePdf("merged_momo.pdf", MergeOutputCallback(this, it)) } },
            "Extraire des pages / Split" to withPdf { askText(spec, cb = SplitTool(this, it)) },
            "Supprimer des pages / Delete pages" to withPdf { askText(spec, cb = DeletePagesSpecHandler(this, it)) },
            "Réordonner / Reorder pages" to withPdf { askText(spec, cb = ReorderPagesSpecHandler(this, it)) },
            "Pivoter / Rotate" to withPdf { f ->
                choose("Angle", listOf("90°", "180°", "270°")) { askSavePdf("rotated_momo.pdf", RotatePagesUriHandler(this, f, 90 * (it + 1))) }
            },
            "Compresser / Compress" to withPdf { f ->
                choose("Qualité / Quality", listOf("Haute / High", "Moyenne / Medium", "Basse / Low")) {
                    // Index 0, 1 and 2 map to JPEG quality 85, 60 and 35, which compressPdf
                    // divides by 100.
                    askSavePdf("compressed_momo.pdf", CompressTool(this, f, listOf(85, 60, 35)[it]))
                }
            },
            "Images -> PDF" to { pick("image/*") { askSavePdf("images_momo.pdf", ImagesToPdfOutputCallback(this, it)) } },
            "Page -> PNG" to withPdf { askSave("image/png", "page.png", PdfToPngOutputCallback(this, it)) },
            "Ajouter du texte / Add text" to withPdf { askText("Texte / Text", cb = AddTextSpecHandler(this, it)) },
            "Surligner / Highlight" to withPdf { askSavePdf("highlighted_momo.pdf", HighlightUriHandler(this, it)) },
            "Signature" to withPdf { f ->
                val pad = SignatureView(this)
                // The check runs on OK: an empty pad gives a toast and no save picker.
                AlertDialog.Builder(this).setTitle("Signature").setView(pad).setPositiveButton("OK") { _, _ ->
                    if (pad.isEmpty()) toast(t("Signez d'abord.", "Sign first."))
                    else askSavePdf("signed_momo.pdf", SignatureOutputCallback(this, f, pad.exportTransparentBitmap()))
                }.show()
            },
            "Filigrane / Watermark" to withPdf { askText("Texte / Text", cb = WatermarkTextCallback(this, it)) },
            "Numéros de page / Page numbers" to withPdf { askSavePdf("numbered_momo.pdf", PageNumbersOutputCallback(this, it)) },
            "Protéger / Protect" to withPdf { askText(password, true, ProtectPasswordCallback(this, it)) },
            "Déverrouiller / Unlock" to withPdf { askText(password, true, UnlockPasswordCallback(this, it)) },
            "Extraire le texte / Extract text" to withPdf { runBg("Texte / Text") { TextExtractionTool(this, it).run() } },
            "OCR" to withPdf { runBg("OCR") { OcrTool(this, it).run() } },
            "PDF -> Word" to withPdf { askSave(DOCX, "document.docx", PdfToWordTool(this, it)) },
            "Word -> PDF" to { pick(DOCX) { askSavePdf("word_momo.pdf", WordToPdfTool(this, it[0])) } }
        )
        // The tapped index selects the pair from tools, and its action runs.
        choose(t("Outils", "Tools"), tools.map { it.first }) { tools[it].second() }
    }
}
