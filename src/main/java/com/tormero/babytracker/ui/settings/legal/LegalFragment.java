/*
 * Shows the legal settings screen: two required consent checkboxes, analytics and targeted-ads
 * opt-ins, and labels with tappable links. onCreateView restores the two opt-ins from AppSettings,
 * and onViewCreated wires the buttons and listeners and builds the labels. Unchecking a required
 * box is undone at once with a warning. Toggling an opt-in reveals Done, and Done writes only the
 * changed preferences before restarting the app. Views are found through findCachedView, an
 * id-to-view map that onDestroyView clears.
 */
package com.tormero.babytracker.ui.settings.legal;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tormero.babytracker.R;
import com.tormero.babytracker.services.AppSettings;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsScreen;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.util.TimeUtils;
import com.tormero.babytracker.util.ui.ActivityUtils;
import com.tormero.babytracker.util.ui.FragmentNavigator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class LegalFragment extends Fragment {
    public static final LegalFragmentCompanion Companion = new LegalFragmentCompanion((DefaultConstructorMarker)null);
    /**
     * Event category used by the back and required-checkbox events; saveSettings uses its own
     * category strings instead.
     */
    private static String screenName = "Legal";
    private final AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
    private final AppSettings preferences = AppSettings.factory.getInstance();
    /**
     * Maps view ids to views found under getView(); it is created on first lookup and cleared when
     * the view is destroyed.
     */
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.legal_fragment, container, false);
        // The opt-in boxes start from the saved preferences before any listener is attached in
        // onViewCreated, so this initial state counts as no change and does not reveal the Done
        // button.
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        ((CheckBox) view.findViewById(R.id.analyticsCheckbox)).setChecked(this.preferences.getAnalyticsAccepted());
        ((CheckBox) view.findViewById(R.id.targetedAdsCheckbox)).setChecked(this.preferences.getTargetedAdsAccepted());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) this.findCachedView(R.id.backButton)).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                LegalFragment.this.onBackClicked();
            }
        }));
        ((AppCompatButton) this.findCachedView(R.id.doneButton)).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                LegalFragment.this.saveSettings();
            }
        }));
        // Setup runs here and not in onCreateView because findCachedView needs getView(), which
        // returns the root only after onCreateView has returned.
        this.setupSecondParagraph();
        this.setupCheckboxes();
        this.setupTermsLabel();
        this.setupAdsLabel();
        this.setupAnalyticsLabel();
        this.analytics.trackScreen(this.getActivity(), AnalyticsScreen.LEGAL);
    }

    /**
     * Skipped entirely when the fragment has no activity, leaving the paragraph with whatever text
     * the layout gives it.
     */
    private final void setupSecondParagraph() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        TextView paragraphView = (TextView) this.findCachedView(R.id.secondParagraphView);
        Intrinsics.checkExpressionValueIsNotNull(paragraphView, "secondParagraphView");
        paragraphView.setText((new LegalParagraphBuilder(activity)).build());
        // The second lookup returns the same cached view; the movement method lets any clickable
        // spans in the built text respond to taps.
        paragraphView = (TextView) this.findCachedView(R.id.secondParagraphView);
        Intrinsics.checkExpressionValueIsNotNull(paragraphView, "secondParagraphView");
        paragraphView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each box gets its own listener instance, but all of them behave alike, since the listener
     * decides what to do by comparing the changed button with the cached views.
     */
    private final void setupCheckboxes() {
        ((CheckBox)this.findCachedView(R.id.processingDataCheckbox)).setOnCheckedChangeListener(new CheckedChangeListener());
        ((CheckBox)this.findCachedView(R.id.termsCheckbox)).setOnCheckedChangeListener(new CheckedChangeListener());
        ((CheckBox)this.findCachedView(R.id.analyticsCheckbox)).setOnCheckedChangeListener(new CheckedChangeListener());
        ((CheckBox)this.findCachedView(R.id.targetedAdsCheckbox)).setOnCheckedChangeListener(new CheckedChangeListener());
    }

    /**
     * Fills the agreement sentence with the terms and privacy phrases, then turns each phrase into
     * a link whose URL is a scheme plus the matched text.
     */
    private final void setupTermsLabel() {
        String termsString = this.getString(R.string.initial_settings_tc);
        Intrinsics.checkExpressionValueIsNotNull(termsString, "getString(R.string.initial_settings_tc)");
        String privacyString = this.getString(R.string.initial_settings_privacy_use);
        Intrinsics.checkExpressionValueIsNotNull(privacyString, "getString(R.string.initial_settings_privacy_use)");
        TextView termsLabel = (TextView) this.findCachedView(R.id.termsLabel);
        Intrinsics.checkExpressionValueIsNotNull(termsLabel, "termsLabel");
        String agreementFormat = this.getString(R.string.initial_settings_agreement);
        Intrinsics.checkExpressionValueIsNotNull(agreementFormat, "getString(R.string.initial_settings_agreement)");

        Object[] formatArgs = new Object[]{termsString, privacyString};
        // For instance, a format of "Accept %s and %s" with phrases "Terms" and "Privacy" gives
        // "Accept Terms and Privacy"; the array copy only mirrors a Kotlin spread and does not
        // change the result.
        String agreementText = String.format(agreementFormat, Arrays.copyOf(formatArgs, formatArgs.length));

        Intrinsics.checkExpressionValueIsNotNull(agreementText, "java.lang.String.format(format, *args)");
        termsLabel.setText(agreementText);
        termsLabel = (TextView) this.findCachedView(R.id.termsLabel);
        Intrinsics.checkExpressionValueIsNotNull(termsLabel, "termsLabel");
        termsLabel.setMovementMethod(LinkMovementMethod.getInstance());
        // Each phrase string is compiled as the pattern itself, so every occurrence of it in the
        // label becomes a link with the "terms:" or "privacy:" scheme prefixed to the matched
        // text.
        Linkify.addLinks((TextView) this.findCachedView(R.id.termsLabel), Pattern.compile(termsString), "terms:");
        Linkify.addLinks((TextView) this.findCachedView(R.id.termsLabel), Pattern.compile(privacyString), "privacy:");
    }

    /**
     * Returns early without a context; otherwise the "learn more" phrase in the ads label is given
     * an action that opens a new AdsProvidersDialog.
     */
    private final void setupAdsLabel() {
        Context context = this.getContext();
        if (context == null) {
            return;
        }

        String adsInfoLabel = this.getString(R.string.legal_ads);
        Intrinsics.checkExpressionValueIsNotNull(adsInfoLabel, "getString(R.string.legal_ads)");
        String learnMore = this.getString(R.string.legal_learn_more);
        Intrinsics.checkExpressionValueIsNotNull(learnMore, "getString(R.string.legal_learn_more)");
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(adsInfoLabel);
        Intrinsics.checkExpressionValueIsNotNull(spannable, "spannable");
        // Receives the full label, the phrase to highlight, the spannable to mark up and the
        // action; the spannable it returns replaces the local one and is what gets displayed.
        spannable = TimeUtils.INSTANCE.highlightClickable(adsInfoLabel, learnMore, spannable, new ShowAdsDialogAction(context));
        TextView adsLabel = (TextView) this.findCachedView(R.id.targetedAdsLabel);
        Intrinsics.checkExpressionValueIsNotNull(adsLabel, "targetedAdsLabel");
        adsLabel.setText(spannable);
        adsLabel = (TextView) this.findCachedView(R.id.targetedAdsLabel);
        Intrinsics.checkExpressionValueIsNotNull(adsLabel, "targetedAdsLabel");
        adsLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only the "learn more" phrase becomes a link, and it uses the same "privacy:" scheme as the
     * privacy phrase in the terms label.
     */
    private final void setupAnalyticsLabel() {
        String learnMore = this.getString(R.string.legal_learn_more);
        Intrinsics.checkExpressionValueIsNotNull(learnMore, "getString(R.string.legal_learn_more)");
        TextView analyticsLabel = (TextView) this.findCachedView(R.id.analyticsLabel);
        Intrinsics.checkExpressionValueIsNotNull(analyticsLabel, "analyticsLabel");
        String analyticsFormat = this.getString(R.string.legal_analytics);
        Intrinsics.checkExpressionValueIsNotNull(analyticsFormat, "getString(R.string.legal_analytics)");


        Object[] formatArgs = new Object[]{learnMore};
        String analyticsText = String.format(analyticsFormat, Arrays.copyOf(formatArgs, formatArgs.length));

        Intrinsics.checkExpressionValueIsNotNull(analyticsText, "java.lang.String.format(format, *args)");
        analyticsLabel.setText(analyticsText);
        analyticsLabel = (TextView) this.findCachedView(R.id.analyticsLabel);
        Intrinsics.checkExpressionValueIsNotNull(analyticsLabel, "analyticsLabel");
        analyticsLabel.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks((TextView) this.findCachedView(R.id.analyticsLabel), Pattern.compile(learnMore), "privacy:");
    }

    /**
     * Keeps the required boxes checked. An uncheck is tracked, reversed, and followed by a warning
     * dialog.
     */
    private final void onCheckboxChanged(CompoundButton button) {
        if (button.isChecked()) return; // setChecked(true) below calls back here
        // The event is logged on every uncheck attempt, even when no context is available and the
        // box is therefore left unchecked.
        this.analytics.trackEvent(screenName, AnalyticsAction.EDIT, "terms checked");
        Context context = this.getContext();
        if (context == null) {
            return;
        }

        // Rechecking before the dialog is built means the box is already checked again when the
        // warning appears.
        button.setChecked(true);
        (new AlertDialog.Builder(context)).setMessage(this.getString(R.string.legal_warning)).setPositiveButton(this.getString(R.string.app_close), null).create().show();
    }

    /**
     * Logs a close event with an empty label, then leaves through FragmentNavigator without saving
     * anything.
     */
    private final void onBackClicked() {
        this.analytics.trackEvent(screenName, AnalyticsAction.CLOSE, "");
        FragmentNavigator.goBack(this);
    }

    /**
     * Compares each opt-in box with its stored preference and writes and tracks only the ones that
     * differ.
     */
    private final void saveSettings() {
        boolean analyticsAccepted = ((CheckBox)this.findCachedView(R.id.analyticsCheckbox)).isChecked();
        // For example, stored analytics true and box unchecked leads to
        // setAnalyticsAccepted(false) and an event labelled "enabled: false"; equal values write
        // and log nothing.
        if (this.preferences.getAnalyticsAccepted() != analyticsAccepted) {
            this.preferences.setAnalyticsAccepted(analyticsAccepted);
            this.analytics.trackEvent("collect_analytics", AnalyticsAction.EDIT, "enabled: " + analyticsAccepted);
        }

        boolean targetedAdsAccepted = ((CheckBox)this.findCachedView(R.id.targetedAdsCheckbox)).isChecked();
        if (this.preferences.getTargetedAdsAccepted() != targetedAdsAccepted) {
            this.preferences.setTargetedAdsAccepted(targetedAdsAccepted);
            this.analytics.trackEvent("target_ads", AnalyticsAction.EDIT, "enabled: " + targetedAdsAccepted);
        }

        // The restart happens whenever an activity is attached, even if neither preference
        // changed.
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            ActivityUtils.restartApp(activity);
        }

    }

    /**
     * Nothing in this fragment hides the button again, so toggling a box back to its saved state
     * leaves Done visible.
     */
    private final void revealDoneButton() {
        AppCompatButton doneButton = (AppCompatButton) this.findCachedView(R.id.doneButton);
        Intrinsics.checkExpressionValueIsNotNull(doneButton, "doneButton");
        doneButton.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call before any lookup, since the map is created lazily in findCachedView.
     */
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * The first call for an id searches the current root and stores the result; later calls return
     * the stored view. With no root it returns null and stores nothing, and an id that is not
     * found is stored as null, so it is searched again next time.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * Clearing the cache here keeps later lookups from returning views of a destroyed hierarchy
     * once the fragment creates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Has no members; the marker constructor only forwards to the private one, and the field above
     * passes null.
     */
    public static final class LegalFragmentCompanion {
        private LegalFragmentCompanion() {
        }

        public LegalFragmentCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Shared behaviour for all four checkboxes: it finds which box changed by comparing it with
     * the cached views, and the isChecked argument is ignored.
     */
    private final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        public CheckedChangeListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Intrinsics.checkParameterIsNotNull(buttonView, "buttonView");
            // The two required boxes go to onCheckboxChanged, which acts only on uncheck, and the
            // two opt-ins reveal the Done button on any change.
            if (Intrinsics.areEqual(buttonView, (CheckBox)LegalFragment.this.findCachedView(R.id.termsCheckbox))) {
                LegalFragment.this.onCheckboxChanged(buttonView);
            } else if (Intrinsics.areEqual(buttonView, (CheckBox)LegalFragment.this.findCachedView(R.id.processingDataCheckbox))) {
                LegalFragment.this.onCheckboxChanged(buttonView);
            } else if (Intrinsics.areEqual(buttonView, (CheckBox)LegalFragment.this.findCachedView(R.id.targetedAdsCheckbox))) {
                LegalFragment.this.revealDoneButton();
            } else if (Intrinsics.areEqual(buttonView, (CheckBox)LegalFragment.this.findCachedView(R.id.analyticsCheckbox))) {
                LegalFragment.this.revealDoneButton();
            }
        }
    }
}
