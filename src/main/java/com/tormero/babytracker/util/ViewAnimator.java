/*
 * Animates a view's height open or closed, with a duration proportional to its size. expand()
 * measures the target height, shrinks the view to one pixel, makes it visible, and grows it; on
 * its last frame the height is set to WRAP_CONTENT. collapse() shrinks the view from its current
 * measured height and sets it to GONE on the last frame.
 */
package com.tormero.babytracker.util;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Helper for view animations. */
public final class ViewAnimator {

  /**
   * Holds no state; both entry points are static.
   */
  public static final ViewAnimator INSTANCE = new ViewAnimator();

  private ViewAnimator() {}

  /** Animates view expansion. */
  public static void expand(View view) {
    // Measures before the view is shown, so the height it will need is known.
    view.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    final int targetHeight = view.getMeasuredHeight();
    // Starts from one pixel, so the view does not flash at full height before the first frame.
    view.getLayoutParams().height = 1;
    view.setVisibility(View.VISIBLE);
    Animation animation = new ExpandAnimation(view, targetHeight);
    float density = view.getContext().getResources().getDisplayMetrics().density;
    // The height in dp times 4 ms; for example, 300 px at density 2 gives 150 dp, which is 600 ms.
    animation.setDuration(((int) (targetHeight / density)) * 4);
    view.startAnimation(animation);
  }

  /** Animates view collapse. */
  public static void collapse(View view) {
    // Uses the last measured height, so a view that was never laid out gives 0 and a zero-length
    // animation.
    final int initialHeight = view.getMeasuredHeight();
    Animation animation = new CollapseAnimation(view, initialHeight);
    float density = view.getContext().getResources().getDisplayMetrics().density;
    animation.setDuration(((int) (initialHeight / density)) * 4);
    view.startAnimation(animation);
  }

  /**
   * Keeps the start height fixed, so each frame's height is computed from the start and not from
   * the previous frame.
   */
  private static final class CollapseAnimation extends Animation {

    final View view;
    final int initialHeight;

    protected CollapseAnimation(View view, int initialHeight) {
      this.view = view;
      this.initialHeight = initialHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      // On the last frame the view is hidden rather than set to height 0. The height from the
      // previous frame stays in its layout params.
      if (interpolatedTime == 1f) {
        view.setVisibility(View.GONE);
      } else {
        // For example, an initial height of 200 at time 0.25 gives 200 - 50 = 150.
        view.getLayoutParams().height =
            initialHeight - (int) (initialHeight * interpolatedTime);
        view.requestLayout();
      }
    }

    /**
     * Tells the framework that the view's bounds change, so the parent is laid out again on each
     * frame.
     */
    @Override
    public boolean willChangeBounds() {
      return true;
    }
  }

  private static final class ExpandAnimation extends Animation {

    final View view;
    final int initialHeight;

    protected ExpandAnimation(View view, int initialHeight) {
      this.view = view;
      this.initialHeight = initialHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      final LayoutParams params = view.getLayoutParams();
      // Intermediate frames scale linearly: a target of 200 at time 0.5 gives 100. The final
      // WRAP_CONTENT lets the view resize with its content afterwards.
      params.height =
          interpolatedTime != 1f ? (int) (initialHeight * interpolatedTime) : LayoutParams.WRAP_CONTENT;
      view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
      return true;
    }
  }
}
