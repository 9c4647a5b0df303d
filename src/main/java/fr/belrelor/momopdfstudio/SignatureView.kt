/*
 * Lets the user draw a signature with a finger. Touches build a single Path, which is shown on
 * white on screen and can be exported on its own onto a transparent bitmap.
 */
package fr.belrelor.momopdfstudio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Canvas simple pour signature manuscrite.
 */
class SignatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#0F172A")
        style = Paint.Style.STROKE
        strokeWidth = 7f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /**
     * Set on the first touch-down and cleared only by clear(), so even a tap without movement
     * makes isEmpty() false.
     */
    private var hasStroke = false

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each touch-down starts a new subpath in the same Path, so strokes add up until
                // clear() resets it.
                path.moveTo(event.x, event.y)
                hasStroke = true
                invalidate()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                path.lineTo(event.x, event.y)
                invalidate()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    fun clear() {
        path.reset()
        hasStroke = false
        invalidate()
    }

    fun isEmpty(): Boolean = !hasStroke

    fun exportTransparentBitmap(): Bitmap {
        // Each side is at least 400x180 pixels, so a view with width 0 still exports a
        // 400-pixel-wide bitmap, while a larger view keeps its own size.
        val bmp = Bitmap.createBitmap(width.coerceAtLeast(400), height.coerceAtLeast(180), Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // Pas de blanc de fond, juste les traits
        c.drawPath(path, paint)
        return bmp
    }
}
