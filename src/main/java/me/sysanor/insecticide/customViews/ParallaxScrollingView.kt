package me.sysanor.insecticide.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * A band of waves that moves sideways with the offset it is given, so waves moved by different
 * amounts scroll at different speeds.
 */
class ParallaxScrollingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = WAVE_COLOR }
    private val path = Path()

    private var offsetX = 0f
    private var offsetY = 0

    /** Moves the waves x pixels to the left and y pixels down. */
    fun setOffset(x: Float, y: Int) {
        offsetX = x
        offsetY = y
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0 || height == 0) return
        val waveLength = width / WAVES_ON_SCREEN
        val amplitude = height * AMPLITUDE
        val middle = height / 2f + offsetY
        path.reset()
        path.moveTo(0f, height.toFloat())
        var x = 0
        while (x <= width) {
            val angle = (x + offsetX) / waveLength * 2 * Math.PI
            path.lineTo(x.toFloat(), (middle + amplitude * Math.sin(angle)).toFloat())
            x += STEP_PX
        }
        path.lineTo(width.toFloat(), height.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }

    private companion object {
        val WAVE_COLOR = Color.parseColor("#33FFFFFF")
        const val WAVES_ON_SCREEN = 1.5f
        const val AMPLITUDE = 0.15f
        const val STEP_PX = 4
    }
}
