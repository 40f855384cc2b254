/*
 * Single-choice dialog between the metric and imperial unit of one record subtype's measure.
 * newInstance stores the subtype's name in the arguments, and onCreateDialog maps it to its unit
 * and preselects the current setting. A pick writes the matching imperial flag, announces
 * unitsChanged on the event bus, calls the optional callback and closes the dialog.
 */
package com.tormero.babytracker.ui.tools.common

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.util.UnitConverter

/** Picks metric or imperial units for the unit of a record subtype. */
class UnitDialogFragment : DialogFragment() {
    private var onUnitsChanged: (() -> Unit)? = null

    fun setOnUnitsChanged(callback: () -> Unit) {
        onUnitsChanged = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The argument must be set, as newInstance does, or the !! or valueOf throws.
        val unit = UnitConverter.unitFor(RecordSubtype.valueOf(requireArguments().getString(SUBTYPE)!!))
        val settings = AppSettings.factory.getInstance()
        // Item 0 is always the metric unit and item 1 the imperial one. Any unit other than
        // kilograms, centimetres or Celsius is handled as volume.
        val (labels, imperial) = when (unit) {
            MeasureUnit.KILOGRAMS -> intArrayOf(R.string.units_kg, R.string.units_lb) to settings.weightImperial
            MeasureUnit.CENTIMETERS -> intArrayOf(R.string.units_cm, R.string.units_in) to settings.lengthImperial
            MeasureUnit.CELSIUS -> intArrayOf(R.string.units_C, R.string.units_F) to settings.degreeImperial
            else -> intArrayOf(R.string.units_ml, R.string.units_oz) to settings.volumeImperial
        }
        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(labels.map { getString(it) }.toTypedArray(), if (imperial) 1 else 0) { dialog, which ->
                when (unit) {
                    MeasureUnit.KILOGRAMS -> settings.weightImperial = which == 1
                    MeasureUnit.CENTIMETERS -> settings.lengthImperial = which == 1
                    MeasureUnit.CELSIUS -> settings.degreeImperial = which == 1
                    else -> settings.volumeImperial = which == 1
                }
                // Subscribers such as the statistics screen redraw in the new units.
                EventBus.getInstance().publish(AppEvent.EventNames.unitsChanged)
                onUnitsChanged?.invoke()
                dialog.dismiss()
            }
            .create()
    }

    companion object {
        private const val SUBTYPE = "subtype"

        @JvmStatic
        fun newInstance(subtype: RecordSubtype) = UnitDialogFragment().apply {
            // The enum's name is stored as a string, and onCreateDialog turns it back with
            // valueOf.
            arguments = Bundle().apply { putString(SUBTYPE, subtype.name) }
        }
    }
}
