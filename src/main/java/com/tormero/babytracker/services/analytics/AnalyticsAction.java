package com.tormero.babytracker.services.analytics;

/** The action of an analytics event. */
public enum AnalyticsAction {
    ADD, CANCEL, CLICK, CLOSE, EDIT, FAILURE, LOAD, OPEN, PAUSE, REMOVE, REQUEST, RESUME, SAVE, SEND, SHARE, START, STOP,
    SUCCESS
}
