/*
 * Copies the locale's measurement system into the length, weight and volume unit settings, then
 * announces the change on the event bus.
 */
package com.tormero.babytracker.services;

import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;

public final class UnitSettingsSync {

    private final AppSettings settings;

    private final LocalesManager localesManager;

    private final EventBus eventBus;

    /**
     * Reads the shared singletons, so AppSettings must already have been created.
     */
    public UnitSettingsSync() {
        this.eventBus = EventBus.Companion.getInstance();
        this.settings = AppSettings.factory.getInstance();
        this.localesManager = LocalesManager.Companion.getInstance();
    }

    /**
     * Syncs app unit settings with the system preferences.
     */
    public final void applyUnitSettings() {
        boolean imperial = localesManager.getMeasurementSystem() == LocalesManager.MeasurementSystem.IMPERIAL;

        settings.setLengthImperial(imperial);
        settings.setWeightImperial(imperial);
        settings.setVolumeImperial(imperial);

        // Published on every call, even when no setting actually changed.
        eventBus.publish(AppEvent.EventNames.unitsChanged);
    }
}
