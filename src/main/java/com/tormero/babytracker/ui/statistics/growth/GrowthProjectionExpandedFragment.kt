/*
 * Shows a growth projection chart for one RecordSubtype full screen. newInstance serializes the
 * subtype into the arguments, and onCreate reads it back. show swaps the fragment into the
 * full-screen container with a fade and adds it to the back stack. There is no onCreateView
 * override, so onViewCreated builds the chart in code and adds it to the contentContainer of the
 * view that BaseFragment supplies.
 */
package com.tormero.babytracker.ui.statistics.growth

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.ui.common.BaseFragment
import com.tormero.babytracker.ui.statistics.common.ChartHelper

class GrowthProjectionExpandedFragment: BaseFragment() {

    /**
     * Set only in onCreate from the arguments; it stays unset when the fragment has no arguments.
     */
    private lateinit var subtype: RecordSubtype

    override fun show(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction().run {
            setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
            )
            replace(R.id.full_screen_container, this@GrowthProjectionExpandedFragment, expandedTag)
            addToBackStack(expandedTag)
            commit()
        }
    }

    companion object {
        private val subtypeArgKey = "SUBTYPE"
        private val expandedTag = "GrowthProjectionExpanded"

        fun newInstance(subtype: RecordSubtype) = GrowthProjectionExpandedFragment().apply {
            arguments = Bundle().apply {
                putSerializable(subtypeArgKey, subtype)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            subtype = it.getSerializable(subtypeArgKey) as RecordSubtype
        }

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without an attached context the method returns early, so neither the title nor the chart
        // is set up.
        val context = context ?: return
        setTitle(ChartHelper.INSTANCE.getGrowthLabel(context, subtype))


        val contentContainer = view.findViewById<FrameLayout>(R.id.contentContainer)


        // The chart is built in code from the subtype rather than inflated from a layout.
        val growthProjectionChart = GrowthProjectionChart(subtype, true, context)
        // Adding it to contentContainer places it inside the frame that BaseFragment supplies.
        contentContainer.addView(growthProjectionChart)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
