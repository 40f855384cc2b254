/*
 * Keeps the string names used as EventBus topics, and arrays of names that a listener subscribes
 * to at once. Most names are private constants reached through accessor functions. unitsChanged is
 * public and belongs to settingsEvents.
 */
package com.tormero.babytracker.services.events

/** Names of the events published on the EventBus. */
class AppEvent {

    object EventNames {
        private const val recordEvent = "recordChanged"
        private const val sessionEvent = "sessionChanged"
        private const val noteChanged = "noteChanged"
        private const val settingsChanged = "settingsChanged"
        /**
         * The constant is named babyChanged, but its text is babySelected, which is what
         * babySelected() returns.
         */
        private const val babyChanged = "babySelected"
        private const val babyInfoEvent = "babyInfoChanged"
        private const val photoEvent = "photoChanged"
        private const val photoRemovedEvent = "photoRemoved"
        const val unitsChanged = "unitsChanged"

        @JvmStatic val pauseEvent = "pause"
        @JvmStatic val resumeEvent = "resume"

        @JvmStatic fun recordChanged() = recordEvent
        @JvmStatic fun sessionChanged() = sessionEvent
        @JvmStatic fun noteEvent() = noteChanged
        @JvmStatic fun settingsEvent() = settingsChanged
        @JvmStatic fun babySelected() = babyChanged
        @JvmStatic fun babyInfoChanged() = babyInfoEvent
        @JvmStatic fun photoChanged() = photoEvent
        @JvmStatic fun photoRemoved() = photoRemovedEvent
        @JvmStatic fun refreshEvent() = "refresh"
        @JvmStatic fun listRefreshEvent() = "listRefresh"
        @JvmStatic fun dayRefreshEvent() = "dayRefresh"

        @JvmStatic val recordEvents = arrayOf(recordEvent)
        @JvmStatic val sessionEvents = arrayOf(sessionEvent)
        @JvmStatic val noteEvents = arrayOf(noteChanged)
        @JvmStatic val settingsEvents = arrayOf(settingsChanged, unitsChanged)
        /**
         * Builds a new array on each call by joining the record and session arrays.
         */
        @JvmStatic fun activityEvents() = recordEvents + sessionEvents
        /**
         * Covers the nine data names; pause, resume, refresh, listRefresh and dayRefresh are left
         * out.
         */
        @JvmStatic fun allEvents() = recordEvents + sessionEvents + noteEvents + settingsEvents +
            arrayOf(babyChanged, babyInfoEvent, photoEvent, photoRemovedEvent)
    }

    companion object {
        /**
         * Holds recordChanged, sessionChanged, noteChanged and babySelected; unlike allEvents, it
         * leaves out the settings, baby info and photo names.
         */
        val dataEvents = EventNames.activityEvents() + EventNames.noteEvents + EventNames.babySelected()
    }
}
