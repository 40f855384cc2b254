/*
 * create stores a date, as text, in the arguments of a NoteEditorFragment, so the date survives if
 * the fragment is recreated. The fragment parses the date back, shows it, and fills the editor
 * with the stored note for that day. On save it stores the trimmed text, publishes a note event
 * and goes back. The back button leaves without saving.
 */
package com.tormero.babytracker.ui.notes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.Note
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.repository.NoteRepository
import com.tormero.babytracker.util.DateUtils
import com.tormero.babytracker.util.ui.FragmentNavigator
import org.joda.time.format.DateTimeFormat
import org.joda.time.LocalDate

object NoteEditorFactory {
    private const val DATE_KEY = "note_date"

    fun create(date: LocalDate): Fragment = NoteEditorFragment().apply {
        arguments = Bundle().apply { putString(DATE_KEY, DateUtils.INSTANCE.formatDate(date)) }
    }

    /** The note of one day: written, changed, or cleared (an empty text deletes it). */
    class NoteEditorFragment : Fragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.note_editor_fragment, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // A fragment whose arguments were not set by create lacks the key, and the !! then
            // throws.
            val date = DateUtils.INSTANCE.parseDate(requireArguments().getString(DATE_KEY)!!)
            val noteRepository = NoteRepository.getInstance()
            val editText = view.findViewById<EditText>(R.id.noteEditText)
            view.findViewById<TextView>(R.id.noteDate).text = DateTimeFormat.longDate().print(date)
            // A day with no note gives null text and an empty editor.
            editText.setText(noteRepository.getNote(date)?.text)
            view.findViewById<View>(R.id.saveButton).setOnClickListener {
                // The note is saved before the event is published, so anything that reacts to the
                // event can already read the new text from the repository.
                noteRepository.save(Note(date, editText.text.toString().trim()))
                EventBus.getInstance().publish(AppEvent.EventNames.noteEvent())
                FragmentNavigator.goBack(this)
            }
            view.findViewById<View>(R.id.backButton).setOnClickListener { FragmentNavigator.goBack(this) }
        }
    }
}
