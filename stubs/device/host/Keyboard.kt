// The `done` command: the soft keyboard's action key (Done, Go, Next, ...) on the focused text
// field; the keyboard hands it to the field as its editor action, as an input method does.
package host

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

object Keyboard {

    fun action(activity: Activity?): String {
        val field = focused(activity?.window?.decorView) ?: return "no text field has the focus"
        field.onEditorAction(field.imeOptions and EditorInfo.IME_MASK_ACTION)
        return "keyboard action on ${field.text}"
    }

    private fun focused(view: View?): TextView? = when {
        view is TextView && view.isFocused && view.onCheckIsTextEditor() -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { focused(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
