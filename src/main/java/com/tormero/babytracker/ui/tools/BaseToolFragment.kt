package com.tormero.babytracker.ui.tools

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tormero.babytracker.R
import com.tormero.babytracker.util.ui.FragmentNavigator

/**
 * Frame of a tool screen: a toolbar in the tool's colour with back, title and the add button
 * (fabInToolbar), and the tool_content frame that the tool fills.
 */
abstract class BaseToolFragment : Fragment() {
    abstract val title: String
    abstract val primaryColor: Int
    abstract val darkColor: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.tool_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.toolbarTitle).text = title
        view.findViewById<View>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(view.context, primaryColor))
        view.findViewById<View>(R.id.backButton).setOnClickListener { FragmentNavigator.goBack(this) }
        FragmentNavigator.setStatusBarColor(this, darkColor)
    }

    open fun findCachedView(id: Int): View? = view?.findViewById(id)

    open fun clearViewCache() {}
}
