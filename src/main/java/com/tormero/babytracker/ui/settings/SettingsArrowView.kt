package com.tormero.babytracker.ui.settings

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

// A row of the settings menu: its title (android:text) leads to another screen or dialog.
open class SettingsArrowView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs)

// A settings row that also shows the current value under its title.
class SettingsArrowWithValueView(context: Context, attrs: AttributeSet) : SettingsArrowView(context, attrs) {
    private val title: CharSequence = text

    fun setValue(value: String) {
        text = "$title\n$value"
    }
}
