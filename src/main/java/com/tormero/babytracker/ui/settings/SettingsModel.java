package com.tormero.babytracker.ui.settings;

/** Values of the settings screens. */
public final class SettingsModel {

    /** Who tracks the baby. */
    public enum ParentType {
        MOM,
        DAD
    }
}
