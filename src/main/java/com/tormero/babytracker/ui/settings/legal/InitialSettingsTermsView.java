/*
 * Custom view for the first-run settings screen that shows the terms agreement text, with two
 * tappable names, and a consent checkbox. The constructor inflates the layout into itself and
 * formats the agreement string with the terms and privacy names. It then turns each name in the
 * label into a link and hooks the checkbox to a listener. Checking the box calls onAgree and
 * unchecking it calls onDisagree; both log a click to analytics and switch the highlight and the
 * error text. Views are looked up through a per-instance cache keyed by id.
 */
package com.tormero.babytracker.ui.settings.legal;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tormero.babytracker.R;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class InitialSettingsTermsView extends FrameLayout {
    /**
     * Maps view ids to views already found; it is created lazily on the first lookup.
     */
    private HashMap viewCache;
    private AnalyticsTracker analytics;

    public final void onDisagree() {
        this.analytics.trackEvent("consent_checkbox", AnalyticsAction.CLICK, "disagree");
        ((RelativeLayout)this.findCachedViewById(R.id.termsLayout)).setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.background));
        // The terms block gets the background color as a highlight, and the error text is shown.
        TextView errorView = (TextView)this.findCachedViewById(R.id.error);
        Intrinsics.checkExpressionValueIsNotNull(errorView, "error");
        errorView.setVisibility(View.VISIBLE);
    }

    public final void onAgree() {
        this.analytics.trackEvent("consent_checkbox", AnalyticsAction.CLICK, "agree");
        ((RelativeLayout)this.findCachedViewById(R.id.termsLayout)).setBackgroundColor(0);
        TextView errorView = (TextView)this.findCachedViewById(R.id.error);
        Intrinsics.checkExpressionValueIsNotNull(errorView, "error");
        errorView.setVisibility(View.INVISIBLE);
    }

    /**
     * This two-argument constructor is the one used when the view is inflated from XML; a null
     * attrs fails the check below.
     */
    public InitialSettingsTermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.analytics = AnalyticsTracker.Companion.getInstance();
        // Inflated with this view as parent and attached, so the child views exist before the
        // lookups below.
        LayoutInflater.from(context).inflate(R.layout.initial_settings_terms, this, true);
        String termsString = context.getString(R.string.initial_settings_tc);
        String privacyString = context.getString(R.string.initial_settings_privacy_use);
        TextView termsLabel = (TextView)this.findCachedViewById(R.id.termsLabel);
        Intrinsics.checkExpressionValueIsNotNull(termsLabel, "termsLabel");
        String s = context.getString(R.string.initial_settings_agreement);
        Intrinsics.checkExpressionValueIsNotNull(s, "context.getString(R.stri…itial_settings_agreement)");
        Object[] formatArgs = new Object[]{termsString, privacyString};
        // The agreement string's placeholders are filled in order, first with the terms name and
        // then with the privacy name.
        String result = String.format(s, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(result, "java.lang.String.format(format, *args)");
        termsLabel.setText(result);
        termsLabel = (TextView)this.findCachedViewById(R.id.termsLabel);
        Intrinsics.checkExpressionValueIsNotNull(termsLabel, "termsLabel");
        // Without LinkMovementMethod, the link spans added below would not react to taps.
        termsLabel.setMovementMethod(LinkMovementMethod.getInstance());
        // Each name is compiled as a regular expression, and every match in the label becomes a
        // link whose URL is the scheme followed by the matched text, so the terms name links to
        // terms: plus that name.
        Linkify.addLinks((TextView)this.findCachedViewById(R.id.termsLabel), Pattern.compile(termsString), "terms:");
        Linkify.addLinks((TextView)this.findCachedViewById(R.id.termsLabel), Pattern.compile(privacyString), "privacy:");
        ((CheckBox)this.findCachedViewById(R.id.termsCheckbox)).setOnCheckedChangeListener(new TermsCheckedListener());
    }

    /**
     * The first lookup for an id walks the view hierarchy through findViewById and stores the
     * result; later lookups for that id read the map.
     */
    public View findCachedViewById(int id) {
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

    /**
     * Maps the checkbox state to the agree or disagree handler; it runs on every change, including
     * unchecking.
     */
    private final class TermsCheckedListener implements CompoundButton.OnCheckedChangeListener {
        public TermsCheckedListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Intrinsics.checkParameterIsNotNull(buttonView, "buttonView");
            if (isChecked) {
                InitialSettingsTermsView.this.onAgree();
            } else {
                InitialSettingsTermsView.this.onDisagree();
            }

        }
    }
}
