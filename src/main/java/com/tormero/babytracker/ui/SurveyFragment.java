/*
 * Presents a short survey with two radio groups and a comment box. Done maps the checked buttons
 * to fixed strings and, only when both groups are answered, sends them as analytics events; the
 * close button sends a close event instead. Both paths then navigate back. The screen view is
 * tracked once the view is created, and views are reached through an id cache cleared in
 * onDestroyView.
 */
package com.tormero.babytracker.ui;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.tormero.babytracker.R;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsScreen;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.util.ui.FragmentNavigator;

import java.util.HashMap;

public final class SurveyFragment extends Fragment {
    private final AnalyticsTracker analytics  = AnalyticsTracker.Companion.getInstance();
    private HashMap viewCache;
    /**
     * Singleton holder; its private constructor leaves this field as its only instance.
     */
    public static final SurveyFragment.Companion Companion = new SurveyFragment.Companion();
    private static final String TAG = "SurveyFragment";
    /**
     * Analytics category for the send and close events, assigned "survey" in the static
     * initializer.
     */
    private static String screenName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.survey, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((AppCompatImageButton)this.findCachedView(R.id.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SurveyFragment.this.logSurveyClosed();
            }
        });
        ((AppCompatButton)this.findCachedView(R.id.doneButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SurveyFragment.this.submitSurvey();
            }
        });
        this.analytics.trackScreen(this.getActivity(), AnalyticsScreen.SURVEY);
    }

    private final void submitSurvey() {
        // Stays null when nothing in the group is checked, because getCheckedRadioButtonId then
        // returns -1 and the switch has no default.
        String planningUsage = null;
        RadioGroup radioGroup = (RadioGroup)this.findCachedView(R.id.planningUseRadioGroup);
        switch(radioGroup.getCheckedRadioButtonId()) {
            case R.id.planningUseNoButton:
                planningUsage = "no";
                break;
            case R.id.planningUseYesButton:
                planningUsage = "yes";
        }

        radioGroup = (RadioGroup)this.findCachedView(R.id.featureRadioGroup);
        String feature;
        switch(radioGroup.getCheckedRadioButtonId()) {
            case R.id.nightModeButton:
                feature = "nightMode";
                break;
            case R.id.otherButton:
                feature = "other";
                break;
            case R.id.shareButton:
                feature = "shareBetweenParents";
                break;
            case R.id.statisticsButton:
                feature = "statistics";
                break;
            // Covers no selection (-1) and any id not listed above.
            default:
                feature = null;
        }

        // Both answers are required; for example "yes" with the statistics button gives the label
        // "yes_statistics", and a missing answer sends nothing.
        if(planningUsage != null && feature != null) {
            this.analytics.trackEvent(screenName, AnalyticsAction.SEND, planningUsage + "_" + feature);
            AppCompatEditText commentsView = (AppCompatEditText)this.findCachedView(R.id.commentsView);
            Editable comments = commentsView.getText();
            // A comment is sent only with a complete answer and is appended as typed, for example
            // "no_other_" followed by the comment text.
            if(comments != null && comments.length() != 0) {
                this.analytics.trackEvent("survey_comment", AnalyticsAction.SEND, planningUsage + "_" + feature + "_" + comments);
            }
        }

        // Navigation back happens whether or not anything was sent.
        FragmentNavigator.goBack(this);
    }

    private final void logSurveyClosed() {
        this.analytics.trackEvent(screenName, AnalyticsAction.CLOSE, "");
        FragmentNavigator.goBack(this);
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    // Looks a view up by id once and keeps it until the view is destroyed.
    public View findCachedView(int id) {
        // The cache is created on first use.
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            View root = this.getView();
            // With no root view, null is returned and nothing is cached, so the click handlers
            // must run while the view exists.
            if(root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops a recreated view from receiving cached views from the old hierarchy.
        this.clearViewCache();
    }

    static {
        screenName = "survey";
    }

    /**
     * Empty holder with a private constructor, reachable only through the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
