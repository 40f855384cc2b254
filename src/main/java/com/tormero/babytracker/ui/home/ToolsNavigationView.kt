/*
 * Shows a horizontal, scrollable row of square buttons, one per fixed record type, each coloured,
 * given an icon and titled through RecordStyles. Tapping a button passes its type to
 * onToolClicked, which the host assigns after construction. At init the view measures the display.
 * If all buttons at default size plus spacing would overflow it, the view shrinks the icon size so
 * that the number of buttons fitting across lands on a fraction ending in .4. The adapter then
 * applies that size to each icon it binds.
 */
package com.tormero.babytracker.ui.home

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.util.RecordStyles
import com.tormero.babytracker.util.TimeUtils

class ToolsNavigationView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    /**
     * Read at click time, so an assignment made after the adapter is built still takes effect; the
     * default ignores clicks.
     */
    var onToolClicked: (RecordType) -> Unit = {}

    /**
     * Starts as the dp default and is replaced by a pixel width only when updateIconSize shrinks
     * it; applyIconSize treats any other value as a change to apply.
     */
    private var iconSize = toolSize

    private inner class ToolAdapter(private val context: Context) : RecyclerView.Adapter<ToolAdapter.SquareViewHolder>() {

        private var buttonTypes = getToolTypes()

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): SquareViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.square_button_view, parent, false)
            return SquareViewHolder(view)
        }

        override fun onBindViewHolder(holder: SquareViewHolder, position: Int) {
            applyIconSize(holder.imageView)

            val type = buttonTypes[position]

            // set color
            val bg = (holder.imageView.background as LayerDrawable)
                    .findDrawableByLayerId(R.id.square_image_bg)
                    as GradientDrawable
            bg.setColor(RecordStyles.typeColor(context, type))

            // set icon
            holder.imageView.setImageDrawable(RecordStyles.typeIcon(context, type))
            holder.titleView.text = RecordStyles.typeTitle(context, type)

            // add click action
            holder.itemView.setOnClickListener { onToolClicked(type) }
        }

        // Adjust icon size when screen is small
        private fun applyIconSize(imageView: ImageView) {
            if (iconSize != toolSize) {
                imageView.layoutParams.width = iconSize
                imageView.layoutParams.height = iconSize
            }
        }

        private fun getToolTypes(): ArrayList<RecordType> {
            // List order is the on-screen order, and the list size (eight) is the item count that
            // updateIconSize checks against the screen width.
            return arrayListOf(
                    RecordType.FEEDING,
                    RecordType.SLEEPING,
                    RecordType.DIAPERING,
                    RecordType.LEISURE,
                    RecordType.GROWTH,
                    RecordType.PUMP,
                    RecordType.HEALTH,
                    RecordType.GALLERY
            )
        }

        override fun getItemCount(): Int {
            return buttonTypes.size
        }

        inner class SquareViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imageView: ImageView = view.findViewById(R.id.square_view)
            val titleView: TextView = view.findViewById(R.id.square_title)
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.tools_navigation, this, true)
        val adapter = ToolAdapter(context)
        findViewById<RecyclerView>(R.id.toolsNavigationRecyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.toolsNavigationRecyclerView).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Must run after the adapter is attached because it reads the item count; it also runs
        // before any binding, so every icon gets the final size.
        updateIconSize()
    }

    // Reduce icon size if it does not fit the screen
    private fun updateIconSize() {
        val numItems = findViewById<RecyclerView>(R.id.toolsNavigationRecyclerView).adapter?.itemCount ?: 0
        val screenWidth = getScreenWidth()
        val space = dpToPx(toolSpacing)
        val buttonWidth = dpToPx(toolSize) + space

        // Example in pixels: 8 buttons of 160 plus 16 spacing need 1408, more than a 1080 screen.
        // 1080 / 176 is about 6.14, which rounds to 6.4, so each icon becomes 1080 / 6.4 - 16 =
        // 152.75, truncated to 152.
        if (numItems * buttonWidth > screenWidth) {
            val maxWidth = (screenWidth / roundToTenths(screenWidth.toFloat() / buttonWidth)) - space
            iconSize = maxWidth.toInt()
        }
    }

    private fun getScreenWidth(): Int {
        val displayMetrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    private fun dpToPx(dp: Int): Float {
        return TimeUtils.dpToPx(dp.toFloat(), resources)
    }

    /**
     * Rounds the value to tenths ending in .4:
     * x.4 if the first decimal digit is 0..7
     * (x + 1).4 otherwise
     */
    private fun roundToTenths(value: Float): Double {
        // minimum value is 4
        val min = 4f
        val v = (if (value < min) min else value)

        // Takes the first decimal digit: for 6.14, 61.4 % 10 is 1.4, which truncates to 1.
        val mantissa = ((v * 10) % 10).toInt()
        val lastDigit = if (mantissa in 0..7) 4 else 14
        // For 5.85 the digit is 8, giving 5 + 1.4 = 6.4; any input below 4 gives 4.4.
        return Math.floor(v.toDouble()) + (lastDigit / 10f).toDouble()
    }

    companion object {
        /**
         * Both values are in dp and pass through dpToPx before use.
         */
        private var toolSize = 80
        private var toolSpacing = 8
    }
}
