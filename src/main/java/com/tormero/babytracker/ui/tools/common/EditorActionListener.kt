/*
 * Handles a text field's editor action: on the IME done action it hides the keyboard, clears focus
 * and consumes the event, while any other action returns false so normal handling goes on.
 */
package com.tormero.babytracker.ui.tools.common

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.tormero.babytracker.util.TimeUtils

/** Hides the keyboard when the IME "done" action is pressed. */
class EditorActionListener : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        TimeUtils.hideKeyboard(view, view.context)
        view.clearFocus()
        return true
    }
}
