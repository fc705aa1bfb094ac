// A finger on some words inside a text (a link in a sentence): the tap lands where the text's
// layout draws those words.
package host

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

internal fun Device.tapWords(words: String): String {
    val view = windows().reversed().flatMap { texts(it) }
            .firstOrNull { it.text?.toString()?.contains(words, ignoreCase = true) == true }
            ?: throw IllegalArgumentException("no text on screen says \"$words\"")
    val text = view.text.toString()
    val layout = view.layout ?: throw IllegalStateException("the text is not laid out yet")
    val offset = text.indexOf(words, ignoreCase = true) + words.length / 2
    val line = layout.getLineForOffset(offset)
    val loc = IntArray(2)
    view.getLocationInWindow(loc)
    val x = loc[0] + view.totalPaddingLeft - view.scrollX + layout.getPrimaryHorizontal(offset)
    val y = loc[1] + view.totalPaddingTop - view.scrollY + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f
    val root = view.rootView
    val t = SystemClock.uptimeMillis()
    // Unlike a real touchscreen, whose events pass through the system's input pipeline, this tap
    // goes straight to the root view as one down and one up 60 ms apart at a single point.
    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0))
    return "tapped \"$words\""
}

private fun texts(view: View): List<TextView> {
    if (view.visibility != View.VISIBLE) return emptyList()
    val list = ArrayList<TextView>()
    if (view is TextView) list += view
    if (view is ViewGroup) for (i in 0 until view.childCount) list += texts(view.getChildAt(i))
    return list
}
