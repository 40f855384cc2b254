package com.tormero.babytracker.services;

import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;

public final class UnitSettingsSync {

    private final AppSettings settings;

    private final LocalesManager unitPreferences;

    private final EventBus analytics;

    public UnitSettingsSync() {
        this.analytics = EventBus.Companion.getInstance();
        this.settings = AppSettings.factory.getInstance();
        this.unitPreferences = LocalesManager.Companion.getInstance();
    }

    /**
     * Syncs app unit settings with the system preferences.
     */
    public final void applyUnitSettings() {
        boolean imperial = unitPreferences.getMeasurementSystem() == LocalesManager.MeasurementSystem.IMPERIAL;

        settings.setLengthImperial(imperial);
        settings.setWeightImperial(imperial);
        settings.setVolumeImperial(imperial);

        analytics.publish(AppEvent.EventNames.unitsChanged);
    }
}
