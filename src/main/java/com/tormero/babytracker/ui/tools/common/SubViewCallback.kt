package com.tormero.babytracker.ui.tools.common

/** Tells the tool screen what its active sub view (pump, breast feeding, leisure, health input) did. */
interface SubViewCallback {
    /** A session was started. */
    fun onTrackingStarted() {}

    /** The session was finished or the entry saved: the sub view closes. */
    fun onClosed()

    /** The records or their units changed. */
    fun onRecordsChanged() {}
}
