/*
 * Connects one EditText to a text callback that fires on a single keyboard action.
 */
package app.ui

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

/**
 * Hands the field's trimmed text to the callback when the keyboard sends the given action.
 */
class EditorActionListener(
    private val editText: EditText,
    private val action: Int,
    private val callback: (String) -> Unit
) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning false for any other action leaves it unconsumed, so the default handling still
        // applies and only the chosen action, such as IME_ACTION_DONE, reaches the callback.
        if (actionId != action) return false
        callback(editText.getTrimmedText())
        return true
    }
}
