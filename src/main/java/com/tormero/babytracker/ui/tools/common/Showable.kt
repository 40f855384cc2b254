package com.tormero.babytracker.ui.tools.common

/** A dialog or editor that can be shown. */
interface Showable {
    fun show()
}
