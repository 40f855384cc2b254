/*
 * Hosts the app's three main pages, home, statistics and calendar, in a swipeable pager with a tab
 * bar, and opens settings from a child action-bar fragment. onCreateView wires the settings click,
 * then setupTabs builds the adapter. The adapter adds the pages in a fixed order whose positions
 * must match the homeTab, statisticsTab and calendarTab constants. setupTabs then selects the
 * start tab passed through newInstance and binds the tab bar. Each later page change is reported
 * to analytics, and reaching statistics also shows the rate-app dialog.
 */
package com.tormero.babytracker.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tormero.babytracker.R
import com.tormero.babytracker.services.analytics.AnalyticsScreen
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.ui.calendar.CalendarFragment
import com.tormero.babytracker.ui.common.FixedViewPager
import com.tormero.babytracker.ui.common.RateAppDialog
import com.tormero.babytracker.ui.home.HomeFragment
import com.tormero.babytracker.ui.settings.SettingsFragment
import com.tormero.babytracker.ui.statistics.StatisticsFragment

class MainFragment : Fragment() {

    private lateinit var calendarFragment: CalendarFragment
    private val analytics = AnalyticsTracker.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.main_fragment, container, false)
        // The cast throws unless a child fragment with this tag already exists when the view is
        // created.
        val actionBar = childFragmentManager.findFragmentByTag("action_bar_fragment") as ActionBarFragment
        actionBar.setSettingsClickListener { openSettings() }

        val tabs = root.findViewById<TabLayout>(R.id.tabs)
        val viewpager = root.findViewById<FixedViewPager>(R.id.viewpager)
        setupTabs(tabs, viewpager)
        analytics.trackScreen(activity, AnalyticsScreen.HOME)
        return root
    }

    private fun openSettings() {
        // Uses the parent's fragment manager so settings replaces the full-screen container
        // instead of a page inside this fragment. If the fragment has no manager, the click does
        // nothing.
        val transaction = fragmentManager?.beginTransaction() ?: return
        val settingsFragment = SettingsFragment()
        transaction.replace(R.id.full_screen_container, settingsFragment, SettingsFragment.TAG)
        // Putting the transaction on the back stack lets Back return to these tabs.
        transaction.addToBackStack(SettingsFragment.TAG)
        transaction.commit()
    }

    fun setupTabs(tabs: TabLayout, viewpager: ViewPager) {
        val fm = childFragmentManager
        viewpager.adapter = createPagerAdapter(fm)
        viewpager.addOnPageChangeListener(PageChangeListener())
        // Keeps one page on each side alive. With three pages, selecting the middle one keeps all
        // three in memory.
        viewpager.offscreenPageLimit = 1
        val args = arguments
        // If there are no arguments or the key is missing, the pager starts on home, which is
        // position 0.
        val startTabIndex = args?.getInt(tabIndexKey, 0) ?: 0
        viewpager.currentItem = startTabIndex
        tabs.visibility = VISIBLE
        // setupWithViewPager recreates the tabs from the adapter, whose titles are null, so icons
        // and labels must be applied after this call.
        tabs.setupWithViewPager(viewpager)
        applyTabIcons(tabs)
    }

    @Suppress("MagicNumber")
    private fun applyTabIcons(tabLayout: TabLayout) {
        // Labels are set only when exactly three tabs exist, the count added by
        // createPagerAdapter.
        if (tabLayout.tabCount == 3) {
            val homeTab = tabLayout.getTabAt(homeTab)
            homeTab!!.setIcon(R.drawable.ic_home)
            homeTab.setText(R.string.tab_home)

            val statsTab = tabLayout.getTabAt(statisticsTab)
            statsTab!!.setIcon(R.drawable.ic_statistics)
            statsTab.setText(R.string.tab_statistics)

            val calendarTab = tabLayout.getTabAt(calendarTab)
            calendarTab!!.setIcon(R.drawable.ic_calendar)
            calendarTab.setText(R.string.tab_calendar)
        }
    }

    private fun createPagerAdapter(manager: FragmentManager): TabPagerAdapter {
        val pagerAdapter = TabPagerAdapter(manager)
        // The calendar page is kept in a field as well as being added third, at position 2.
        calendarFragment = CalendarFragment()

        pagerAdapter.addFragment(HomeFragment())
        pagerAdapter.addFragment(StatisticsFragment())
        pagerAdapter.addFragment(calendarFragment)
        return pagerAdapter
    }

    inner class TabPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val fragments: ArrayList<Fragment> = ArrayList()

        override fun getItem(position: Int) = fragments[position]

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Null titles leave tab text to applyTabIcons.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return null
        }

        fun addFragment(fragment: Fragment) {
            fragments.add(fragment)
        }
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        /**
         * Runs only on a change of page, not for the start tab, which onCreateView tracks as home
         * whatever tab is selected. activity!! throws if the fragment is detached when statistics
         * is selected.
         */
        override fun onPageSelected(position: Int) {
            if (position == homeTab) {
                analytics.trackScreen(activity, AnalyticsScreen.HOME)
            } else if (position == statisticsTab) {
                analytics.trackScreen(activity, AnalyticsScreen.STATISTICS)
                val rateAppDialog = RateAppDialog(activity!!)
                rateAppDialog.show()
            } else if (position == calendarTab) {
                analytics.trackScreen(activity, AnalyticsScreen.CALENDAR)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    companion object {
        val tabIndexKey = "tabIndex"
        val homeTab = 0
        val statisticsTab = 1
        val calendarTab = 2
        val defaultTab = homeTab

        /**
         * The position is stored under tabIndexKey and read back by setupTabs. For example,
         * newInstance(2) opens on the calendar.
         */
        fun newInstance(position: Int): MainFragment {
            val fragment = MainFragment()
            val args = Bundle()
            args.putInt(tabIndexKey, position)
            fragment.arguments = args
            return fragment
        }
    }
}
