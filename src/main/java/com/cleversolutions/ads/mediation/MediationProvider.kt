package com.cleversolutions.ads.mediation

/**
 * The adapter of one ad network: initializes its SDK and creates an agent per ad format.
 */
interface MediationProvider {
    /** The version of the network's SDK; throws when the SDK is missing. */
    @Throws(Throwable::class)
    fun getVersionAndVerify(): String

    /** The oldest SDK version this adapter works with, or empty for any. */
    fun getRequiredVersion(): String

    /** Early networks are initialized before the others. */
    fun isEarlyInit(): Boolean

    /**
     * Called right before initMain, with early networks going first.
     */
    fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper)

    /** Initializes the SDK and answers through [MediationWrapper.onInitialized]. */
    fun initMain(wrapper: MediationWrapper)

    /** Each init throws when the network does not serve that format. */
    @Throws(Throwable::class)
    fun initBanner(info: MediationInfo): MediationBannerAgent

    /**
     * A throw only drops this format. The network's other formats are still created.
     */
    @Throws(Throwable::class)
    fun initInterstitial(info: MediationInfo): MediationAgent

    @Throws(Throwable::class)
    fun initRewarded(info: MediationInfo): MediationAgent
}
