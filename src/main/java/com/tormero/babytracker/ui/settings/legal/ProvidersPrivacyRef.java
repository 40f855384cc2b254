package com.tormero.babytracker.ui.settings.legal;

import a.f.b.j;
import a.f.b.k;
import a.s;

import com.google.ads.consent.AdProvider;

final class ProvidersPrivacyRef extends j implements a.f.a.b_2 {
  public final void invokeProvider(AdProvider adProvider) {
    k.b(adProvider, "p1");
    AdsProvidersDialog.showProvidersPrivacy((AdsProvidersDialog) b, adProvider);
  }

  @Override
  public final a.h.c a() {
    return a.f.b.s.a(AdsProvidersDialog.class);
  }

  @Override
  public final String b() {
    return "showProvidersPrivacy";
  }

  @Override
  public final String c() {
    return "showProvidersPrivacy(Lcom/google/ads/consent/AdProvider;)V";
  }

  @Override
  public Object a(Object obj) {
    invokeProvider((AdProvider) obj);
    return s.a;
  }

  ProvidersPrivacyRef(AdsProvidersDialog adsProvidersDialog) {
    super(1, adsProvidersDialog);
  }
}
