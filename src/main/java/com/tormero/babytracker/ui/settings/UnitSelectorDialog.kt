/*
 * show copies the four imperial flags into a local array and lets the checkboxes change only that
 * copy. Save writes the copy back to the settings.
 */
package com.tormero.babytracker.ui.settings

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.tormero.babytracker.R
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus

// Lets the user choose imperial or metric units for weight, length, volume and temperature.
class UnitSelectorDialog {

    fun show(context: Context) {
        val settings = AppSettings.factory.getInstance()
        // The order must match R.array.units_imperial_items: 0 weight, 1 length, 2 volume, 3
        // temperature. Checking only the third item gives false, false, true, false.
        val imperial = booleanArrayOf(settings.weightImperial, settings.lengthImperial,
                settings.volumeImperial, settings.degreeImperial)
        AlertDialog.Builder(context)
            .setTitle(R.string.units_imperial_title)
            .setMultiChoiceItems(R.array.units_imperial_items, imperial) { _, which, checked -> imperial[which] = checked }
            .setPositiveButton(R.string.app_save) { _, _ ->
                settings.weightImperial = imperial[0]
                settings.lengthImperial = imperial[1]
                settings.volumeImperial = imperial[2]
                settings.degreeImperial = imperial[3]
                // Published only after all four values are stored. Cancel writes nothing and
                // publishes nothing.
                EventBus.getInstance().publish(AppEvent.EventNames.unitsChanged)
            }
            .setNegativeButton(R.string.app_cancel, null)
            .show()
    }
}
