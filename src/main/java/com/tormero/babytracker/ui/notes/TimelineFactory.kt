/*
 * create returns a new TimelineFragment, and show hands it to FragmentNavigator. Its view is a
 * BabyRecordsListView set to every record type in timeline mode, plus a back button.
 */
package com.tormero.babytracker.ui.notes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.ui.common.BabyRecordsListView
import com.tormero.babytracker.util.ui.FragmentNavigator

object TimelineFactory {
    fun create() = TimelineFragment()

    /** All records of the baby, newest first, drawn along a timeline. */
    class TimelineFragment : Fragment() {

        fun show(activity: FragmentActivity) = FragmentNavigator.show(this, activity)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.timeline_fragment, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val records = view.findViewById<BabyRecordsListView>(R.id.babyRecordsList)
            // The spread passes every RecordType value, so any type in the enum is listed. refresh
            // is called only after the types and the timeline mode are set.
            records.setTypes(*RecordType.values())
            records.showTimeline = true
            records.refresh()
            view.findViewById<View>(R.id.backButton).setOnClickListener { FragmentNavigator.goBack(this) }
        }
    }
}
