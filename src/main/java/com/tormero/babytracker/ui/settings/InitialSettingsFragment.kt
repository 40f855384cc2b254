/*
 * First-run set-up screen that collects the baby's name, birth date and gender, one unit system
 * and agreement to the terms. The birth date is held in a field between the date picker and
 * onDone, while the other values are read from the views only when Done is tapped. Nothing is
 * stored until the terms box is ticked, and the host activity is notified only after everything is
 * written.
 */
package com.tormero.babytracker.ui.settings

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tormero.babytracker.R
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.ui.settings.baby.Gender
import com.tormero.babytracker.ui.settings.legal.InitialSettingsTermsView
import com.tormero.babytracker.ui.settings.legal.LegalNoticeDialog
import org.joda.time.LocalDate

/**
 * First-run set-up: the baby's name, birth date and gender, the units, and the terms to agree to.
 */
class InitialSettingsFragment : Fragment() {

    /**
     * The host activity must implement this, because onDone casts the activity to it and the cast
     * throws a ClassCastException otherwise.
     */
    interface SettingsListener {
        fun onSettingsConfigured()
    }

    private val settings = AppSettings.factory.getInstance()
    /**
     * Starts as today, so tapping Done without opening the picker stores today's date as the
     * birthday.
     */
    private var birthday = LocalDate()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.initial_settings_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val birthdayView = view.findViewById<TextView>(R.id.birthdayView)
        birthdayView.text = birthday.toString("d MMMM yyyy")
        birthdayView.setOnClickListener {
            // The picker counts months from 0 and Joda counts them from 1. A March date therefore
            // arrives as month 2 and is stored as 3, and the picker is opened with monthOfYear -
            // 1.
            DatePickerDialog(requireContext(), { _, year, month, day ->
                birthday = LocalDate(year, month + 1, day)
                birthdayView.text = birthday.toString("d MMMM yyyy")
            }, birthday.year, birthday.monthOfYear - 1, birthday.dayOfMonth).show()
        }
        // Only weightImperial decides which unit button starts checked, although onDone later
        // writes all four unit flags from that one button.
        view.findViewById<RadioButton>(if (settings.weightImperial) R.id.imperialButton else R.id.metricButton).isChecked = true
        view.findViewById<View>(R.id.doneButton).setOnClickListener { onDone(view) }
    }

    private fun onDone(view: View) {
        if (!view.findViewById<CheckBox>(R.id.termsCheckbox).isChecked) {
            view.findViewById<InitialSettingsTermsView>(R.id.termsView).onDisagree()
            return
        }
        val babyRepository = BabyRepository.getInstance()
        val baby = babyRepository.currentBaby
        baby.name = view.findViewById<EditText>(R.id.nameEditText).text.toString().trim()
        baby.birthday = birthday
        baby.gender = when {
            view.findViewById<RadioButton>(R.id.boyButton).isChecked -> Gender.BOY
            view.findViewById<RadioButton>(R.id.girlButton).isChecked -> Gender.GIRL
            else -> Gender.NONE
        }
        babyRepository.updateBaby(baby)

        val imperial = view.findViewById<RadioButton>(R.id.imperialButton).isChecked
        settings.weightImperial = imperial
        settings.lengthImperial = imperial
        settings.volumeImperial = imperial
        settings.degreeImperial = imperial
        settings.termsAcceptedVersion = LegalNoticeDialog.TERMS_VERSION
        settings.settingsConfigured = true
        (activity as SettingsListener).onSettingsConfigured()
    }
}
