package com.tormero.babytracker.services.analytics;

/** The screens whose opening is tracked. */
public enum AnalyticsScreen {
    ALL_LOGS, CALENDAR, DAILY_INFO, HEALTH, HOME, LEGAL, LEISURE, MONTHLY_PHOTOS, PUMP, SETTINGS, SHARE_PHOTO, SLEEPING,
    STATISTICS, SURVEY
}
