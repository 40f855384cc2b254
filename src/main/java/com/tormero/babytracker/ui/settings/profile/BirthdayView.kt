/*
 * The text is filled from the repository at creation and again after each pick. The picked date
 * goes only to onBirthdayChangeListener, which must store it for the text to change.
 */
package com.tormero.babytracker.ui.settings.profile

import android.app.DatePickerDialog
import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.tormero.babytracker.services.baby.BabyRepository
import org.joda.time.LocalDate

// Shows the current baby's birth date; a tap opens a date picker.
class BirthdayView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    var onBirthdayChangeListener: (LocalDate) -> Unit = {}

    init {
        setOnClickListener {
            // If no birthday is set yet, the picker opens on today.
            val date = BabyRepository.getInstance().currentBaby.birthday ?: LocalDate.now()
            // The picker counts months from 0 and Joda from 1. Picker month 0 becomes January (1),
            // and the stored month is passed in shifted back by one.
            DatePickerDialog(context, { _, year, month, day ->
                onBirthdayChangeListener(LocalDate(year, month + 1, day))
                refresh()
            }, date.year, date.monthOfYear - 1, date.dayOfMonth).show()
        }
        refresh()
    }

    fun refresh() {
        // The text is empty when no birthday is set.
        text = BabyRepository.getInstance().currentBaby.birthday?.let { DateFormat.getMediumDateFormat(context).format(it.toDate()) } ?: ""
    }
}
