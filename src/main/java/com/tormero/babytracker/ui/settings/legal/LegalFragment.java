package com.tormero.babytracker.ui.settings.legal;

import a.f.b.g;
import a.f.b.k;
import a.f.b.v;

import android.app.Activity;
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
import androidx.f.a.e;

import com.tormero.babytracker.R;
import com.tormero.babytracker.Res.ViewIds;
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

public final class LegalFragment extends androidx.f.a.d {
    public static final LegalFragmentCompanion Companion = new LegalFragmentCompanion((g)null);
    private static String screenName = "Legal";
    private final AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
    private final AppSettings preferences = AppSettings.Companion.getInstance();
    private HashMap viewCache;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        k.b(inflater, "inflater");
        View view = inflater.inflate(R.layout.legal_fragment, container, false);
        k.a(view, "view");
        ((CheckBox) view.findViewById(ViewIds.analyticsCheckbox)).setChecked(this.preferences.getAnalyticsAccepted());
        ((CheckBox) view.findViewById(ViewIds.targetedAdsCheckbox)).setChecked(this.preferences.getTargetedAdsAccepted());
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        k.b(view, "view");
        super.a(view, savedInstanceState);
        ((ImageView) this.findCachedView(ViewIds.backButton)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                LegalFragment.this.onBackClicked();
            }
        }));
        ((AppCompatButton) this.findCachedView(ViewIds.doneButton)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                LegalFragment.this.saveSettings();
            }
        }));
        this.setupSecondParagraph();
        this.setupCheckboxes();
        this.setupTermsLabel();
        this.setupAdsLabel();
        this.setupAnalyticsLabel();
        this.analytics.trackScreen((Activity)this.n(), AnalyticsScreen.LEGAL);
    }

    private final void setupSecondParagraph() {
        e activity = this.n();
        if (activity == null) {
            return;
        }

        TextView paragraphView = (TextView) this.findCachedView(ViewIds.secondParagraphView);
        k.a(paragraphView, "secondParagraphView");
        paragraphView.setText((CharSequence) (new LegalParagraphBuilder((Activity)activity)).build());
        paragraphView = (TextView) this.findCachedView(ViewIds.secondParagraphView);
        k.a(paragraphView, "secondParagraphView");
        paragraphView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private final void setupCheckboxes() {
        ((CheckBox)this.findCachedView(ViewIds.processingDataCheckbox)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new CheckedChangeListener()));
        ((CheckBox)this.findCachedView(ViewIds.termsCheckbox)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new CheckedChangeListener()));
        ((CheckBox)this.findCachedView(ViewIds.analyticsCheckbox)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new CheckedChangeListener()));
        ((CheckBox)this.findCachedView(ViewIds.targetedAdsCheckbox)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new CheckedChangeListener()));
    }

    private final void setupTermsLabel() {
        String termsString = this.a(R.string.initial_settings_tc);
        k.a(termsString, "getString(R.string.initial_settings_tc)");
        String privacyString = this.a(R.string.initial_settings_privacy_use);
        k.a(privacyString, "getString(R.string.initial_settings_privacy_use)");
        TextView termsLabel = (TextView) this.findCachedView(ViewIds.termsLabel);
        k.a(termsLabel, "termsLabel");
        v stringCompanion = v.a;
        String agreementFormat = this.a(R.string.initial_settings_agreement);
        k.a(agreementFormat, "getString(R.string.initial_settings_agreement)");

        Object[] formatArgs = new Object[]{termsString, privacyString};
        String agreementText = String.format(agreementFormat, Arrays.copyOf(formatArgs, formatArgs.length));

        k.a(agreementText, "java.lang.String.format(format, *args)");
        termsLabel.setText((CharSequence)agreementText);
        termsLabel = (TextView) this.findCachedView(ViewIds.termsLabel);
        k.a(termsLabel, "termsLabel");
        termsLabel.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks((TextView) this.findCachedView(ViewIds.termsLabel), Pattern.compile(termsString), "terms:");
        Linkify.addLinks((TextView) this.findCachedView(ViewIds.termsLabel), Pattern.compile(privacyString), "privacy:");
    }

    private final void setupAdsLabel() {
        Context context = this.l();
        if (context == null) {
            return;
        }

        String adsInfoLabel = this.a(R.string.legal_ads);
        k.a(adsInfoLabel, "getString(R.string.legal_ads)");
        String learnMore = this.a(R.string.legal_learn_more);
        k.a(learnMore, "getString(R.string.legal_learn_more)");
        Spannable spannable = Spannable.Factory.getInstance().newSpannable((CharSequence) adsInfoLabel);
        TimeUtils timeUtils = TimeUtils.INSTANCE;
        k.a(spannable, "spannable");
        spannable = timeUtils.highlightClickable(adsInfoLabel, learnMore, spannable, (a.f.a.a_2) (new ShowAdsDialogAction(context)));
        TextView adsLabel = (TextView) this.findCachedView(ViewIds.targetedAdsLabel);
        k.a(adsLabel, "targetedAdsLabel");
        adsLabel.setText((CharSequence) spannable);
        adsLabel = (TextView) this.findCachedView(ViewIds.targetedAdsLabel);
        k.a(adsLabel, "targetedAdsLabel");
        adsLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private final void setupAnalyticsLabel() {
        String learnMore = this.a(R.string.legal_learn_more);
        k.a(learnMore, "getString(R.string.legal_learn_more)");
        TextView analyticsLabel = (TextView) this.findCachedView(ViewIds.analyticsLabel);
        k.a(analyticsLabel, "analyticsLabel");
        v stringCompanion = v.a;
        String analyticsFormat = this.a(R.string.legal_analytics);
        k.a(analyticsFormat, "getString(R.string.legal_analytics)");


        Object[] formatArgs = new Object[]{learnMore};
        String analyticsText = String.format(analyticsFormat, Arrays.copyOf(formatArgs, formatArgs.length));

        k.a(analyticsText, "java.lang.String.format(format, *args)");
        analyticsLabel.setText((CharSequence)analyticsText);
        analyticsLabel = (TextView) this.findCachedView(ViewIds.analyticsLabel);
        k.a(analyticsLabel, "analyticsLabel");
        analyticsLabel.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks((TextView) this.findCachedView(ViewIds.analyticsLabel), Pattern.compile(learnMore), "privacy:");
    }

    private final void onCheckboxChanged(CompoundButton button) {
        this.analytics.trackEvent(screenName, AnalyticsAction.EDIT, "terms checked");
        Context context = this.l();
        if (context == null) {
            return;
        }

        button.setChecked(true);
        (new androidx.appcompat.app.b_2.a_2(context)).b((CharSequence)this.a(R.string.legal_warning)).a((CharSequence)this.a(R.string.app_close), null).b().show();
    }

    private final void onBackClicked() {
        AnalyticsTracker.trackEvent$default(this.analytics, screenName, AnalyticsAction.CLOSE, null, 4, null);
        FragmentNavigator.navigateBack(this);
    }

    private final void saveSettings() {
        boolean analyticsAccepted = ((CheckBox)this.findCachedView(ViewIds.analyticsCheckbox)).isChecked();
        if (this.preferences.getAnalyticsAccepted() != analyticsAccepted) {
            this.preferences.setAnalyticsAccepted(analyticsAccepted);
            this.analytics.trackEvent("collect_analytics", AnalyticsAction.EDIT, "enabled: " + analyticsAccepted);
        }

        boolean targetedAdsAccepted = ((CheckBox)this.findCachedView(ViewIds.targetedAdsCheckbox)).isChecked();
        if (this.preferences.getTargetedAdsAccepted() != targetedAdsAccepted) {
            this.preferences.setTargetedAdsAccepted(targetedAdsAccepted);
            this.analytics.trackEvent("target_ads", AnalyticsAction.EDIT, "enabled: " + targetedAdsAccepted);
        }

        e activity = this.n();
        if (activity != null) {
            ActivityUtils.restartApp((Activity)activity);
        }

    }

    private final void revealDoneButton() {
        AppCompatButton doneButton = (AppCompatButton) this.findCachedView(ViewIds.doneButton);
        k.a(doneButton, "doneButton");
        doneButton.setVisibility(View.VISIBLE);
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            View rootView = this.w();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void e() {
        super.e();
        this.clearViewCache();
    }

    public static final class LegalFragmentCompanion {
        private LegalFragmentCompanion() {
        }

        public LegalFragmentCompanion(g marker) {
            this();
        }
    }

    private final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        public CheckedChangeListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            k.b(buttonView, "buttonView");
            if (k.a(buttonView, (CheckBox)LegalFragment.this.findCachedView(ViewIds.termsCheckbox))) {
                LegalFragment.this.onCheckboxChanged(buttonView);
            } else if (k.a(buttonView, (CheckBox)LegalFragment.this.findCachedView(ViewIds.processingDataCheckbox))) {
                LegalFragment.this.onCheckboxChanged(buttonView);
            } else if (k.a(buttonView, (CheckBox)LegalFragment.this.findCachedView(ViewIds.targetedAdsCheckbox))) {
                LegalFragment.this.revealDoneButton();
            } else if (k.a(buttonView, (CheckBox)LegalFragment.this.findCachedView(ViewIds.analyticsCheckbox))) {
                LegalFragment.this.revealDoneButton();
            }
        }
    }
}
