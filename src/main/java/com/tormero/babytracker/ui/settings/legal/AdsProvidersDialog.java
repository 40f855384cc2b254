/*
 * Builds a dialog that lists the ad providers returned by the Google consent SDK, or shows a
 * bundled privacy page when that list is empty. The constructor inflates the layout, creates the
 * AlertDialog and, when TimeUtils reports a network, starts a consent info request. Its listener
 * either shows the no-internet message or hands the provider list to populateProviders, which
 * fills a RecyclerView. Each row's click goes through a ProvidersPrivacyRef bound to this dialog
 * and opens that provider's privacy policy URL. show() only displays the dialog, so it may appear
 * before the request has answered.
 */
package com.tormero.babytracker.ui.settings.legal;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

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
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.ui.tools.common.Showable;
import com.tormero.babytracker.util.TimeUtils;

import java.util.List;

public final class AdsProvidersDialog implements Showable {
  public static final AdsDialogCompanion Companion = new AdsDialogCompanion(null);

  /**
   * The one publisher ID sent in the consent info request; it is static and not final, so every
   * instance sends the same current value.
   */
  private static String publisherId = "pub-0000000000000000";
  private final Context context;
  private final AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
  /**
   * Created once in the constructor and only displayed by show(); the positive button has a null
   * listener, so it just closes the dialog.
   */
  private final androidx.appcompat.app.AlertDialog dialog;
  /**
   * Root of the inflated layout, kept so the listener callbacks and populateProviders can find
   * child views after the constructor has returned.
   */
  private View view;

  public AdsProvidersDialog(Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");

    this.context = context;
    LayoutInflater inflater = LayoutInflater.from(this.context);
    this.view = inflater.inflate(R.layout.ads_providers_dialog, null, false);

    androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this.context)
        .setPositiveButton(this.context.getString(R.string.app_ok), null)
        .setView(this.view)
        .create();
    Intrinsics.checkExpressionValueIsNotNull(alertDialog, "AlertDialog.Builder(cont\u2026                .create()");
    this.dialog = alertDialog;

    // Without a network no request is made and no listener is registered, so the progress bar is
    // swapped for the no-internet message at once and stays that way.
    if (TimeUtils.INSTANCE.isNetworkAvailable(this.context)) {
      ConsentInformation consentInfo = getConsentInfo();
      // The result comes back through the listener, which changes only the views under this.view,
      // whether or not show() has already been called.
      consentInfo.requestConsentInfoUpdate(new String[]{publisherId}, createConsentListener(consentInfo));
    } else {
      TextView textView = (TextView) this.view.findViewById(R.id.noInternetView);
      Intrinsics.checkExpressionValueIsNotNull(textView, "view.noInternetView");
      textView.setVisibility(View.VISIBLE);
      ProgressBar progressBar = (ProgressBar) this.view.findViewById(R.id.progressBar);
      Intrinsics.checkExpressionValueIsNotNull(progressBar, "view.progressBar");
      progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Public static bridge so ProvidersPrivacyRef, a separate class in this package, can reach the
   * private instance method below.
   */
  public static final void showProvidersPrivacy(AdsProvidersDialog adsProvidersDialog, AdProvider provider) {
    adsProvidersDialog.showProvidersPrivacy(provider);
  }

  public final Context getContext() {
    return context;
  }

  /**
   * ConsentInformation.getInstance gives the SDK's shared object for this context; it is
   * configured here before the request, and the same object is captured by the listener so
   * onConsentInfoUpdated reads providers from the instance that made the request.
   */
  private final ConsentInformation getConsentInfo() {
    ConsentInformation consentInformation = ConsentInformation.getInstance(context);
    consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
    consentInformation.addTestDevice("A0746E0517CB86AE11699CE2D4296361");
    consentInformation.addTestDevice("045A346BD5C1A743E1EC8678C35A9C86");
    consentInformation.addTestDevice("8851283F82A5A8738E8A83F9BAC45430");
    consentInformation.addTestDevice("466DCC3173C31B3EAE98E321CEFADA93");
    ConsentInformation consentInfo = consentInformation;
    Intrinsics.checkExpressionValueIsNotNull(consentInfo, "consentInfo");
    return consentInfo;
  }

  private final ConsentInfoUpdateListener createConsentListener(final ConsentInformation consentInfo) {
    return new ConsentInfoUpdateListener() {
      @Override
      public void onFailedToUpdateConsentInfo(String errorDescription) {
        TextView textView = (TextView) view.findViewById(R.id.noInternetView);
        Intrinsics.checkExpressionValueIsNotNull(textView, "view.noInternetView");
        textView.setVisibility(View.VISIBLE);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "view.progressBar");
        progressBar.setVisibility(View.GONE);
      }

      @Override
      public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        Intrinsics.checkParameterIsNotNull(consentStatus, "consentStatus");
        // The providers are read from consentInfo, not from consentStatus; the status value itself
        // is not used.
        List<AdProvider> adProviders = consentInfo.getAdProviders();
        Intrinsics.checkExpressionValueIsNotNull(adProviders, "consentInfo.adProviders");
        populateProviders(adProviders);
      }
    };
  }

  /**
   * Both branches hide the progress bar. A non-empty list shows the RecyclerView container, and an
   * empty list shows the WebView with a local page instead.
   */
  private final void populateProviders(List<AdProvider> providers) {
    List<AdProvider> providerList = providers;

    if (!providerList.isEmpty()) {
      ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
      Intrinsics.checkExpressionValueIsNotNull(progressBar, "view.progressBar");
      progressBar.setVisibility(View.GONE);

      RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.adsProvidersContainer);
      Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "view.adsProvidersContainer");
      relativeLayout.setVisibility(View.VISIBLE);

      RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
      LinearLayoutManager layoutManager = new LinearLayoutManager(context);

      Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
      // A new adapter is set on each call, so a second update replaces the rows rather than
      // appending to them.
      recyclerView.setAdapter(new ProvidersAdapter(providerList));
      recyclerView.setLayoutManager(layoutManager);
      // Turning off nested scrolling stops the RecyclerView from passing nested scroll events to a
      // scrolling parent in the dialog layout.
      recyclerView.setNestedScrollingEnabled(false);
    } else {
      ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
      Intrinsics.checkExpressionValueIsNotNull(progressBar, "view.progressBar");
      progressBar.setVisibility(View.GONE);

      // Fallback for an empty provider list: the privacy page is loaded from the app's assets
      // folder, so it needs no network.
      WebView webView = (WebView) view.findViewById(R.id.privacyWebView);
      Intrinsics.checkExpressionValueIsNotNull(webView, "view.privacyWebView");
      webView.setVisibility(View.VISIBLE);

      ((WebView) view.findViewById(R.id.privacyWebView)).loadUrl("file:///android_asset/privacy.html");
    }
  }

  @Override
  public void show() {
    // The progress bar stays visible until a consent callback or the offline branch replaces it.
    dialog.show();
  }

  private final void showProvidersPrivacy(AdProvider provider) {
    // The provider's privacy policy string is parsed as a URI and opened with ACTION_VIEW from the
    // dialog's context.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(provider.getPrivacyPolicyUrlString()));
    context.startActivity(intent);
  }

  /**
   * Has no members; the public constructor takes a marker argument only to reach the private one,
   * and the field above passes null.
   */
  public static final class AdsDialogCompanion {
    private AdsDialogCompanion() {}

    public AdsDialogCompanion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Row holder for one provider name; the click callback it receives is stored once, and the
   * provider it reports is whichever one was bound last.
   */
  public final class ProviderViewHolder extends RecyclerView.ViewHolder {
    private final Function1<AdProvider, Unit> clickListener;
    private final View itemView;
    private AdProvider provider;

    /**
     * Stores the provider before attaching a new click listener, so a recycled holder reports the
     * newly bound provider and not the old one.
     */
    public final void bind(AdProvider provider) {
      Intrinsics.checkParameterIsNotNull(provider, "provider");
      this.provider = provider;

      TextView textView = (TextView) itemView.findViewById(R.id.adsProviderName);
      Intrinsics.checkExpressionValueIsNotNull(textView, "view.adsProviderName");
      textView.setText(provider.getName());
      ((TextView) itemView.findViewById(R.id.adsProviderName)).setOnClickListener(createClickListener());
    }

    private final View.OnClickListener createClickListener() {
      return new View.OnClickListener() {
        public final void onClick(View view) {
          // Reads the provider field at click time, not at bind time.
          clickListener.invoke(provider);
        }
      };
    }

    /**
     * Keeps the view in its own field as well as passing it to super; bind looks up the name
     * TextView through that field.
     */
    public ProviderViewHolder(View view, Function1<? super AdProvider, Unit> itemClickListener) {
      super(view);
      Intrinsics.checkParameterIsNotNull(view, "view");
      Intrinsics.checkParameterIsNotNull(itemClickListener, "itemClickListener");
      itemView = view;
      clickListener = (Function1<AdProvider, Unit>) itemClickListener;
    }
  }

  /**
   * Adapter over the provider list as given; the list is not copied, so getItemCount and
   * onBindViewHolder follow the list object passed in.
   */
  public final class ProvidersAdapter extends RecyclerView.Adapter<ProviderViewHolder> {
    private final LayoutInflater inflater;
    private final List<AdProvider> providers;

    @Override
    public int getItemCount() {
      return providers.size();
    }

    @Override
    public void onBindViewHolder(ProviderViewHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      AdProvider provider = this.providers.get(position);
      holder.bind(provider);
    }

    /**
     * Each row is inflated unattached to the parent and gets its own ProvidersPrivacyRef, which is
     * bound to the enclosing dialog so clicks reach showProvidersPrivacy.
     */
    @Override
    public ProviderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
      View view = inflater.inflate(R.layout.ads_provider_item, viewGroup, false);
      Intrinsics.checkExpressionValueIsNotNull(view, "view");
      return new ProviderViewHolder(view, new ProvidersPrivacyRef(AdsProvidersDialog.this));
    }

    public ProvidersAdapter(List<? extends AdProvider> providers) {
      super();
      Intrinsics.checkParameterIsNotNull(providers, "providers");

      this.providers = (List<AdProvider>) providers;
      // The inflater uses the dialog's context through getContext() of the enclosing instance.
      inflater = LayoutInflater.from(getContext());
    }
  }
}
