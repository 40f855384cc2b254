/*
 * Shows a survey invitation card with a close button and a take-survey button. Both choices hide
 * the card and set the survey-given flag in AppSettings. Taking the survey also opens
 * SurveyFragment through FragmentNavigator when the view's context is a FragmentActivity.
 * findCachedView memoizes the child lookups used to wire the two buttons.
 */
package com.tormero.babytracker.ui.home;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;

import com.tormero.babytracker.R;
import com.tormero.babytracker.services.AppSettings;
import com.tormero.babytracker.ui.SurveyFragment;
import com.tormero.babytracker.util.ui.FragmentNavigator;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class SurveyView extends FrameLayout {
    /**
     * Maps view ids to child views found through findCachedView; it is created on first use.
     */
    private HashMap viewCache;

    public SurveyView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        if (!this.isInEditMode()) {
            this.initViews();
        }

    }

    private final void initViews() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.survey_card, this, true);
        // The card always starts visible once inflated; hiding it is left to the button handlers.
        this.setVisibility(View.VISIBLE);
        ((AppCompatButton)this.findCachedView(R.id.closeSurvey)).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                SurveyView.this.dismiss();
            }
        }));
        ((AppCompatButton)this.findCachedView(R.id.takeSurvey)).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                SurveyView.this.openSurvey();
            }
        }));
    }

    private final void dismiss() {
        this.setVisibility(View.GONE);
        // Setting the flag makes the dismissal persist beyond this view instance.
        AppSettings.factory.getInstance().setIsSurveyGiven(true);
    }

    private final void openSurvey() {
        android.content.Context context = this.getContext();
        if (context != null) {
            SurveyFragment fragment = new SurveyFragment();
            // The fragment is shown only in a FragmentActivity; in any other context the card is
            // still hidden and the flag still set.
            if (context instanceof FragmentActivity) {
                FragmentNavigator.show(fragment, (FragmentActivity)context);
            }

            AppSettings.factory.getInstance().setIsSurveyGiven(true);
            this.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the cached child view for the id, or finds it and caches it. A null result is
     * stored, but null reads as a miss, so that id is searched again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
