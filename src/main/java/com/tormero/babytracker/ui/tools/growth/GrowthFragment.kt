/*
 * Growth tool screen built on BaseToolFragment. onViewCreated inflates the growth layout into the
 * base's tool content frame, sends the toolbar add button to QuickAddLauncher for a growth record,
 * opens GrowthDialog from each of the three measure buttons, and fills the list with growth
 * records. Each measure button looks up a record of its own subtype, so the dialog gets an earlier
 * amount of that measure.
 */
package com.tormero.babytracker.ui.tools.growth

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.ui.common.BabyRecordsListView
import com.tormero.babytracker.ui.tools.BaseToolFragment
import com.tormero.babytracker.util.QuickAddLauncher

/** Growth tool screen: weight, height and head buttons open GrowthDialog; the growth records below. */
class GrowthFragment : BaseToolFragment() {
    override val title: String get() = getString(R.string.activity_growth)
    override val primaryColor = R.color.growth_primary
    override val darkColor = R.color.growth_dark

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inflated with attach set to true, so the buttons and list looked up below sit under
        // view; they cannot be found before this line.
        layoutInflater.inflate(R.layout.growth_fragment, view.findViewById<FrameLayout>(R.id.tool_content), true)
        view.findViewById<View>(R.id.fabInToolbar).setOnClickListener { QuickAddLauncher.open(requireActivity(), RecordType.GROWTH) }
        view.findViewById<View>(R.id.weightButton).setOnClickListener { openDialog(RecordSubtype.GROWTH_WEIGHT) }
        view.findViewById<View>(R.id.heightButton).setOnClickListener { openDialog(RecordSubtype.GROWTH_HEIGHT) }
        view.findViewById<View>(R.id.headButton).setOnClickListener { openDialog(RecordSubtype.GROWTH_HEAD) }
        // setTypes comes before refresh so the list loads only growth records.
        view.findViewById<BabyRecordsListView>(R.id.recordsList).apply {
            setTypes(RecordType.GROWTH)
            refresh()
        }
    }

    // starts from the last value of the subtype
    private fun openDialog(subtype: RecordSubtype) {
        // limit is passed as a string and only the first returned record counts; with no record of
        // that subtype, GrowthDialog gets null as the amount.
        GrowthDialog(requireActivity(), subtype, RecordRepository.getInstance()
            .findRecords(listOf(RecordType.GROWTH), listOf(subtype), limit = "1").firstOrNull()?.amount).show()
    }
}
