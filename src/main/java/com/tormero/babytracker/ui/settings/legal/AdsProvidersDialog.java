package com.tormero.babytracker.ui.settings.legal;

import a.f.b.g;
import a.f.b.k;
import a.s;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.tormero.babytracker.R;
import com.tormero.babytracker.Res.ViewIds;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.ui.tools.dialog.Showable;
import com.tormero.babytracker.util.TimeUtils;

import java.util.List;

public final class AdsProvidersDialog implements Showable {
  public static final AdsDialogCompanion Companion = new AdsDialogCompanion(null);

  private static String publisherId = "pub-0000000000000000";
  private final Context context;
  private final AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
  private final androidx.appcompat.app.b_2 dialog;
  private View view;

  public AdsProvidersDialog(Context context) {
    k.b(context, "context");

    this.context = context;
    LayoutInflater inflater = LayoutInflater.from(this.context);
    this.view = inflater.inflate(R.layout.ads_providers_dialog, null, false);

    androidx.appcompat.app.b_2 alertDialog = (androidx.appcompat.app.b_2) new androidx.appcompat.app.b_2.a_2(this.context)
        .a((CharSequence) this.context.getString(R.string.app_ok), null)
        .b(this.view)
        .b();
    k.a((Object) alertDialog, "AlertDialog.Builder(cont\u2026                .create()");
    this.dialog = alertDialog;

    if (TimeUtils.INSTANCE.isNetworkAvailable(this.context)) {
      ConsentInformation consentInfo = getConsentInfo();
      consentInfo.a(new String[]{publisherId}, createConsentListener(consentInfo));
    } else {
      TextView textView = (TextView) this.view.findViewById(ViewIds.noInternetView);
      k.a((Object) textView, "view.noInternetView");
      textView.setVisibility(View.VISIBLE);
      ProgressBar progressBar = (ProgressBar) this.view.findViewById(ViewIds.progressBar);
      k.a((Object) progressBar, "view.progressBar");
      progressBar.setVisibility(View.GONE);
    }
  }

  public static final void showProvidersPrivacy(AdsProvidersDialog adsProvidersDialog, AdProvider provider) {
    adsProvidersDialog.showProvidersPrivacy(provider);
  }

  public final Context getContext() {
    return context;
  }

  private final ConsentInformation getConsentInfo() {
    ConsentInformation consentInformation = ConsentInformation.a(context);
    consentInformation.a(DebugGeography.DEBUG_GEOGRAPHY_EEA);
    consentInformation.a("A07BF71F61515AA5E1A9538999A2CAFC");
    consentInformation.a("045C0ADB4DCF7C962177CE427E02E524");
    consentInformation.a("88707F9E301855EF4675F6CE384214FB");
    consentInformation.a("467014F564B111BE2AF9961C7EE199D6");
    ConsentInformation consentInfo = consentInformation;
    k.a((Object) consentInfo, "consentInfo");
    return consentInfo;
  }

  private final ConsentInfoUpdateListener createConsentListener(final ConsentInformation consentInfo) {
    return new ConsentInfoUpdateListener() {
      @Override
      public void a(String errorDescription) {
        TextView textView = (TextView) view.findViewById(ViewIds.noInternetView);
        k.a((Object) textView, "view.noInternetView");
        textView.setVisibility(View.VISIBLE);
        ProgressBar progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        k.a((Object) progressBar, "view.progressBar");
        progressBar.setVisibility(View.GONE);
      }

      @Override
      public void a(ConsentStatus consentStatus) {
        k.b(consentStatus, "consentStatus");
        List<AdProvider> adProviders = consentInfo.c();
        k.a((Object) adProviders, "consentInfo.adProviders");
        populateProviders(adProviders);
      }
    };
  }

  private final void populateProviders(List<AdProvider> providers) {
    List<AdProvider> providerList = providers;

    if (!providerList.isEmpty()) {
      ProgressBar progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
      k.a((Object) progressBar, "view.progressBar");
      progressBar.setVisibility(View.GONE);

      RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ViewIds.adsProvidersContainer);
      k.a((Object) relativeLayout, "view.adsProvidersContainer");
      relativeLayout.setVisibility(View.VISIBLE);

      RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerView);
      LinearLayoutManager layoutManager = new LinearLayoutManager(context);

      k.a((Object) recyclerView, "recyclerView");
      recyclerView.setAdapter((RecyclerView.a_2) new ProvidersAdapter(providerList));
      recyclerView.setLayoutManager((RecyclerView.i) layoutManager);
      recyclerView.setNestedScrollingEnabled(false);
    } else {
      ProgressBar progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
      k.a((Object) progressBar, "view.progressBar");
      progressBar.setVisibility(View.GONE);

      WebView webView = (WebView) view.findViewById(ViewIds.privacyWebView);
      k.a((Object) webView, "view.privacyWebView");
      webView.setVisibility(View.VISIBLE);

      ((WebView) view.findViewById(ViewIds.privacyWebView)).loadUrl("file:///android_asset/privacy.html");
    }
  }

  @Override
  public void show() {
    dialog.show();
  }

  private final void showProvidersPrivacy(AdProvider provider) {
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(provider.c()));
    context.startActivity(intent);
  }

  public static final class AdsDialogCompanion {
    private AdsDialogCompanion() {}

    public AdsDialogCompanion(g marker) {
      this();
    }
  }

  public final class ProviderViewHolder extends RecyclerView.x {
    private final a.f.a.b_2<AdProvider, s> clickListener;
    private final View itemView;
    private AdProvider provider;

    public final void bind(AdProvider provider) {
      k.b(provider, "provider");
      this.provider = provider;

      TextView textView = (TextView) itemView.findViewById(ViewIds.adsProviderName);
      k.a((Object) textView, "view.adsProviderName");
      textView.setText((CharSequence) provider.b());
      ((TextView) itemView.findViewById(ViewIds.adsProviderName)).setOnClickListener(createClickListener());
    }

    private final View.OnClickListener createClickListener() {
      return new View.OnClickListener() {
        public final void onClick(View view) {
          clickListener.a(provider);
        }
      };
    }

    public ProviderViewHolder(View view, a.f.a.b_2<? super AdProvider, s> itemClickListener) {
      super(view);
      k.b(view, "view");
      k.b(itemClickListener, "itemClickListener");
      itemView = view;
      clickListener = (a.f.a.b_2<AdProvider, s>) itemClickListener;
    }
  }

  public final class ProvidersAdapter extends RecyclerView.a_2 {
    private final LayoutInflater inflater;
    private final List<AdProvider> providers;

    @Override
    public int a() {
      return providers.size();
    }

    @Override
    public void a(RecyclerView.x holder, int position) {
      onBindViewHolder((ProviderViewHolder) holder, position);
    }

    public void onBindViewHolder(ProviderViewHolder holder, int p1) {
      k.b(holder, "holder");
      AdProvider provider = this.providers.get(p1);
      holder.bind(provider);
    }

    @Override
    public RecyclerView.x a(ViewGroup viewGroup, int viewType) {
      return (RecyclerView.x) onCreateViewHolder(viewGroup, viewType);
    }

    public ProviderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      k.b(viewGroup, "parent");
      View view = inflater.inflate(R.layout.ads_provider_item, viewGroup, false);
      k.a((Object) view, "view");
      return new ProviderViewHolder(view, new ProvidersPrivacyRef(AdsProvidersDialog.this));
    }

    public ProvidersAdapter(List<? extends AdProvider> providers) {
      super();
      k.b(providers, "providers");

      this.providers = (List<AdProvider>) providers;
      inflater = LayoutInflater.from(getContext());
    }
  }
}
