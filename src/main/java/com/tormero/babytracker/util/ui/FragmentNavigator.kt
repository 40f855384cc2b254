/*
 * Places fragments in the activity's full screen container and pops them. show adds over, or
 * replaces, what the container holds, tagged by class name, and by default fades and adds a back
 * stack entry; goBack pops the top entry of the fragment's manager, and setStatusBarColor tints
 * the status bar.
 */
package com.tormero.babytracker.util.ui

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R

/** Shows full-screen fragments above the main screen and goes back from them. */
object FragmentNavigator {

    @JvmStatic
    @JvmOverloads
    fun show(fragment: Fragment, activity: FragmentActivity, animate: Boolean = true,
             replace: Boolean = false, addToBackStack: Boolean = true) {
        // Two fragments of one class share this tag; canonicalName is null for anonymous and local
        // classes.
        val tag = fragment.javaClass.canonicalName
        val transaction = activity.supportFragmentManager.beginTransaction()
        // The four animations are enter, exit, and the pop enter and pop exit played when going
        // back.
        if (animate) transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
            android.R.anim.fade_in, android.R.anim.fade_out)
        if (replace) transaction.replace(R.id.full_screen_container, fragment, tag)
        else transaction.add(R.id.full_screen_container, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commit()
    }

    @JvmStatic
    fun goBack(fragment: Fragment) {
        // popBackStack is asynchronous, so the fragment is still attached when this returns.
        fragment.parentFragmentManager.popBackStack()
    }

    @JvmStatic
    fun setStatusBarColor(fragment: Fragment, colorRes: Int) {
        // A fragment without an activity leaves the color unchanged.
        val activity = fragment.activity ?: return
        activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }
}

