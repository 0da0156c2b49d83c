/*
 * Maps a network name to its mediation provider. Most names construct a provider class directly,
 * while several are loaded by class name through reflection. A reflective load returns null when
 * the class is absent, fails to construct, or is not a MediationProvider, and any unknown name
 * also returns null.
 */
package com.cleversolutions.internal.admob

import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.lastpagead.LastPageProvider

internal object ProviderFactory {

    /**
     * Any Throwable from the lookup or the no-argument construction gives null, and the safe cast
     * gives null for a class of another type.
     */
    private fun loadProviderClass(path: String): MediationProvider? {
        return try {
            Class.forName(path).newInstance() as? MediationProvider
        } catch (ignored: Throwable) {
            null
        }
    }

    /**
     * Names match exactly and are case-sensitive, for example "myTarget" but not "MyTarget".
     */
    fun createProvider(net: String): MediationProvider? = when (net) {
        "AdMob" -> AdMobProvider()
        "AdManager" -> AdManagerProvider()
        "IronSource" -> IronSourceProvider()
        "myTarget" -> loadProviderClass("com.cleversolutions.ads.mediation.mt.MTProvider")
        "Unity" -> UnityAdsProvider()
        "AppLovin" -> AppLovinProvider()
        "InMobi" -> InMobiProvider()
        "Amazon" -> loadProviderClass("com.cleversolutions.ads.mediation.az.AZProvider")
        "StartApp" -> StartAppProvider()
        "Facebook" -> loadProviderClass("com.cleversolutions.ads.mediation.fb.FBProvider")
        "MobFox" -> loadProviderClass("com.cleversolutions.ads.mediation.mf.MFProvider")
        "Yandex" -> loadProviderClass("com.cleversolutions.ads.mediation.ya.YaProvider")
        "VAST" -> loadProviderClass("com.cleversolutions.ads.android.vastplayer.VASTProvider")
        "SuperAwesome" -> SuperAwesomeProvider()
        "Vungle" -> VungleProvider()
        "Chartboost" -> ChartboostMediation()
        "Kidoz" -> KidozMediationProvider()
        "AdColony" -> AdColonyProvider()
        "LastPage" -> LastPageProvider()
        "PSVTarget" -> loadProviderClass("com.cleversolutions.targetad.TargetAdProvider")
        else -> null
    }

}
