/*
 * Image view that draws its icon as the image on top of a solid oval background in a colour the
 * caller chooses.
 */
package com.tormero.babytracker.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// A round coloured button with an icon in its middle.
public class CircleButton extends AppCompatImageView {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    public void setCircleColor(int color) {
        // Each call replaces the background with a new oval. The oval fills the view bounds, so it
        // is a circle only when width equals height.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackground(circle);
    }
}
