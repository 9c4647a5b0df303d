/*
 * Stand-in for tess-two's native OCR engine, whose libraries are built for Android devices and
 * can't load here: a Robolectric shadow of TessBaseAPI that hands the page image on to Debian's
 * `tesseract` command. Registered for every Robolectric run in robolectric.properties.
 */
package stubs

import android.graphics.Bitmap

import com.googlecode.tesseract.android.TessBaseAPI

import java.io.File

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(TessBaseAPI::class)
class ShadowTessBaseAPI {
    private val image = File.createTempFile("ocr", ".png")
    private var language = "eng"

    @Implementation
    fun __constructor__() {}

    @Implementation
    fun init(datapath: String, language: String): Boolean {
        this.language = language
        return true
    }

    @Implementation
    fun setImage(bmp: Bitmap) {
        image.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Implementation
    fun getUTF8Text(): String = ProcessBuilder("tesseract", image.path, "stdout", "-l", language)
        .redirectError(ProcessBuilder.Redirect.DISCARD).start().inputStream.readBytes().decodeToString().trim()

    @Implementation
    fun end() {
        image.delete()
    }

    companion object {
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {}
    }
}
