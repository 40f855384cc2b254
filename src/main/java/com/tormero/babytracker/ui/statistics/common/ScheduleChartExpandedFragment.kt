/*
 * Shows one schedule chart full screen, built from a StatisticsData that travels as a serialized
 * fragment argument. newInstance stores the data in the arguments bundle, and show swaps this
 * fragment into the full-screen container. onCreate reads the data back into chartData, and
 * onViewCreated uses it, so onCreate must run first. onCreateView places the chart layout inside
 * the view that BaseFragment supplies. onViewCreated then sets the title and turns on vertical
 * scaling and grid lines.
 */
package com.tormero.babytracker.ui.statistics.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.ui.common.BaseFragment

class ScheduleChartExpandedFragment: BaseFragment() {

    /**
     * Set only in onCreate when arguments exist; with no arguments it stays unset, and
     * onViewCreated throws when it reads it.
     */
    private lateinit var chartData: StatisticsData

    override fun show(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction().run {
            setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
            )
            // Replacing the container puts this fragment in place of whatever is shown there, with
            // a fade on enter and exit.
            replace(R.id.full_screen_container, this@ScheduleChartExpandedFragment, expandedTag)
            // With the transaction on the back stack, pressing Back pops this fragment and brings
            // back the previous container content.
            addToBackStack(expandedTag)
            commit()
        }
    }

    companion object {
        private val chartDataArgKey = "ChartData"
        private val expandedTag = "ScheduleChartExpanded"


        fun newInstance(chartData: StatisticsData) = ScheduleChartExpandedFragment().apply {
            arguments = Bundle().apply {
                putSerializable(chartDataArgKey, chartData)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            chartData = it.getSerializable(chartDataArgKey) as StatisticsData
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // The chart layout is attached into the base view's contentContainer, and the base root v
        // is returned, so the BaseFragment frame stays around the chart.
        inflater.inflate(R.layout.schedule_chart_expanded, v.findViewById<FrameLayout>(R.id.contentContainer), true)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The title depends only on chartData.type, so it needs chartData to be set already.
        val title = ChartHelper.INSTANCE.getScheduleChartLabel(context!!, chartData.type)
        setTitle(title)
        val scheduleChart = view.findViewById<ScheduleChart>(R.id.scheduleChartView)
        scheduleChart.setChartData(chartData, true)
        // Vertical scaling and Y grid lines are switched on after setChartData has loaded the
        // data.
        view.findViewById<ScheduleChart>(R.id.scheduleChartView).setScaleYEnabled(true)
        view.findViewById<ScheduleChart>(R.id.scheduleChartView).setYAxisGridLinesEnabled(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
