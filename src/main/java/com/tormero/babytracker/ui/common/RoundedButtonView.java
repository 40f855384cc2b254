/*
 * Inflates rounded_button_view as its own children and keeps the icon and title views for the
 * setters and getTitle.
 */
package com.tormero.babytracker.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.babytracker.R;

/** A round icon with a title below it; android:src and android:text set them from a layout. */
public class RoundedButtonView extends FrameLayout {
    /**
     * The order fixes the TypedArray indices: 0 is src and 1 is text.
     */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};
    private final ImageView circle;
    private final TextView titleView;

    public RoundedButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rounded_button_view, this, true);
        circle = findViewById(R.id.circleIcon);
        titleView = findViewById(R.id.circleTitle);
        TypedArray values = context.obtainStyledAttributes(attrs, ATTRS);
        // A missing attribute gives null, which leaves no image and an empty title.
        circle.setImageDrawable(values.getDrawable(0));
        titleView.setText(values.getText(1));
        // Gives the TypedArray back for reuse; it must not be read after this.
        values.recycle();
    }

    public String getTitle() {
        // toString drops any styling spans from the text.
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCircleIcon(Drawable icon) {
        circle.setImageDrawable(icon);
    }
}
