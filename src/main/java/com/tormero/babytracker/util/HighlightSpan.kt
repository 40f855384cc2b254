/*
 * A click span that runs the supplied callback each time the spanned text is tapped.
 */
package com.tormero.babytracker.util

import android.text.style.ClickableSpan
import android.view.View

class HighlightSpan internal constructor(private val onHighlightClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        onHighlightClick()
    }
}
