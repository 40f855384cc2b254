/*
 * Wraps the showProvidersPrivacy method of one AdsProvidersDialog as a one-argument Kotlin
 * function, so each provider row's click can call back into the dialog. The dialog is held as the
 * bound receiver, and the owner, name and signature overrides describe the target method for
 * Kotlin reflection.
 */
package com.tormero.babytracker.ui.settings.legal;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import com.google.ads.consent.AdProvider;

final class ProvidersPrivacyRef extends FunctionReference implements Function1 {
  public final void invokeProvider(AdProvider adProvider) {
    Intrinsics.checkParameterIsNotNull(adProvider, "p1");
    AdsProvidersDialog.showProvidersPrivacy((AdsProvidersDialog) receiver, adProvider);
  }

  @Override
  public final KDeclarationContainer getOwner() {
    return Reflection.getOrCreateKotlinClass(AdsProvidersDialog.class);
  }

  @Override
  public final String getName() {
    return "showProvidersPrivacy";
  }

  @Override
  public final String getSignature() {
    return "showProvidersPrivacy(Lcom/google/ads/consent/AdProvider;)V";
  }

  /**
   * Casts the argument to AdProvider, opens its privacy page through the dialog's static bridge,
   * and returns Unit because the function type requires a result.
   */
  @Override
  public Object invoke(Object obj) {
    invokeProvider((AdProvider) obj);
    return Unit.INSTANCE;
  }

  ProvidersPrivacyRef(AdsProvidersDialog adsProvidersDialog) {
    super(1, adsProvidersDialog);
  }
}
