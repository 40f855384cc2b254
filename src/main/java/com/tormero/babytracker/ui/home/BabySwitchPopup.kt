package com.tormero.babytracker.ui.home

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.tormero.babytracker.services.baby.BabyRepository

/**
 * Lets the user switch to another baby: a tap on the anchor lists the babies; the switch icon shows only when
 * there is more than one.
 */
class BabySwitchPopup @JvmOverloads constructor(private val context: Context, private val anchor: View, icon: View? = null) {
    private val babyRepository = BabyRepository.getInstance()

    init {
        anchor.setOnClickListener { show() }
        refresh(icon)
    }

    /**
     * Must be called again after babies are added or removed; the icon does not update by itself.
     */
    fun refresh(icon: View?) {
        icon?.visibility = if (babyRepository.babyCount > 1) View.VISIBLE else View.GONE
    }

    private fun show() {
        val babies = babyRepository.getBabies()
        // With one baby there is nothing to switch to.
        if (babies.size < 2) return
        val popup = PopupMenu(context, anchor)
        // The item id is the index into babies, which the click listener reads back.
        babies.forEachIndexed { index, baby -> popup.menu.add(0, index, index, baby.name) }
        popup.setOnMenuItemClickListener { item ->
            babyRepository.selectBaby(babies[item.itemId].id!!)
            true
        }
        popup.show()
    }
}
