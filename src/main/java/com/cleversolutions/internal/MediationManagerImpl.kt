/*
 * Reads a networks list from a classpath JSON file on the background thread and drops entries
 * whose adapter is absent or whose SDK is missing or too old. It initializes the rest, early-init
 * providers first. Each Network answers through onInitialized on the main thread, and only its
 * first answer counts. A successful network gets one agent per enabled format, and once every
 * network has answered, the app listener hears success if any network succeeded. One AdUnit per
 * format orders its agents by file index and runs a main-thread waterfall, which also presents and
 * refreshes banners.
 */
package com.cleversolutions.internal

import android.content.Context
import android.os.SystemClock
import android.view.ViewGroup
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.ads.mediation.MediationWrapper
import com.cleversolutions.basement.CASEvent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.admob.ProviderFactory
import org.json.JSONArray
import org.json.JSONObject
import java.io.FileNotFoundException

/**
 * Initializes the networks of the app's mediation settings and runs their agents in that order.
 */
internal class MediationManagerImpl(
    context: Context,
    override val managerID: String,
    private val enabledAdTypes: Int,
    private val settings: AdsSettingsImpl,
    private val demoAdMode: Boolean,
    private val listener: OnInitializationListener?
) : MediationManager {
    override val adEvent = CASEvent<AdCallback>()
    /**
     * Built for every AdType up front, so getValue finds a unit for any format.
     */
    private val units = AdType.values().associateWith { AdUnit(it) }
    private var networks = emptyList<Network>()
    private var answered = 0
    /**
     * answered counts networks that have reported and initialized counts those that succeeded;
     * both change only in onNetworkInitialized.
     */
    private var initialized = 0

    init {
        // The settings file is read and SDKs are probed on the background thread, not in the
        // constructor's thread.
        CASHandler.post { initialize(context) }
    }

    private fun initialize(context: Context) {
        // A missing file or malformed JSON ends here with a failure answer posted to the main
        // thread, and no network is created.
        val entries = try {
            readNetworks(context)
        } catch (e: Throwable) {
            return CASHandler.main { listener?.onInitialization(false, "Mediation settings: $e") }
        }
        // Each network keeps its index in the file even when earlier entries are skipped. If entry
        // 1 is dropped, entries 0 and 2 still order as 0 before 2.
        networks = (0 until entries.length()).mapNotNull { createNetwork(it, entries.getJSONObject(it)) }
        if (networks.isEmpty()) {
            return CASHandler.main { listener?.onInitialization(false, "No network to initialize") }
        }
        // Sorting on a Boolean in descending order puts early-init providers first. The sort is
        // stable, so file order holds within each group.
        for (network in networks.sortedByDescending { it.provider.isEarlyInit() }) {
            try {
                network.provider.prepareSettings(network.info, network)
                network.provider.initMain(network)
            } catch (e: Throwable) {
                // A provider that throws while preparing or starting counts as a failed answer, so
                // the answer count can still reach networks.size.
                network.onInitialized(false, e.toString())
            }
        }
    }

    private fun createNetwork(index: Int, entry: JSONObject): Network? {
        val net = entry.getString("net")
        val provider = ProviderFactory.createProvider(net)
        if (provider == null) {
            CASLogger.d { "$net skipped: its adapter is not in the app" }
            return null
        }
        val problem = verifyVersion(provider)
        if (problem != null) {
            CASLogger.w("$net skipped: $problem")
            return null
        }
        // A missing settings object becomes "{}", which MediationInfo can parse.
        val settingsText = entry.optJSONObject("settings")?.toString() ?: "{}"
        return Network(index, MediationInfo(net, entry.optString("label", net), settingsText, demoAdMode), provider)
    }

    private fun onNetworkInitialized(network: Network, success: Boolean, message: String) {
        // Only the first answer counts. A second call, or a delayed success arriving after a
        // failure, is ignored.
        if (network.answered) return
        network.answered = true
        network.isInitialized = success
        if (success) {
            initialized++
            createAgents(network)
        } else {
            CASLogger.w("${network.info.label} failed to initialize: $message")
        }
        // The app listener is answered once, when the last network reports. For example, three
        // networks with one success give onInitialization(true, null).
        if (++answered == networks.size) {
            if (initialized > 0) listener?.onInitialization(true, null)
            else listener?.onInitialization(false, "No network initialized")
        }
    }

    private fun createAgents(network: Network) {
        for (type in AdType.values()) {
            // Bit test: with 15 all formats are built, and with 6 (Interstitial 2 plus Rewarded 4)
            // the banner is skipped.
            if (enabledAdTypes and type.flag == 0) continue
            val info = network.info
            try {
                val agent = when (type) {
                    AdType.Banner -> network.provider.initBanner(info)
                    AdType.Interstitial -> network.provider.initInterstitial(info)
                    AdType.Rewarded -> network.provider.initRewarded(info)
                }
                // These stamps supply the network name in AdCallback events and the prefix of the
                // agent's log lines.
                agent.network = info.label
                agent.type = type
                agent.isDemo = info.isDemo
                units.getValue(type).add(network.index, agent)
            } catch (e: Throwable) {
                // A throwing init only means that format is not served; the remaining formats are
                // still tried.
                CASLogger.d { "${info.label} does not serve $type: $e" }
            }
        }
    }

    /**
     * Loading, showing and banner calls run on the main thread, where the agent callbacks also
     * land.
     */
    override fun loadAd(type: AdType) = CASHandler.onMain { units.getValue(type).load() }

    /**
     * Runs on the caller's thread. It is true when any agent of the unit is ready, not just the
     * one loaded last.
     */
    override fun isAdReady(type: AdType) = units.getValue(type).readyAgent() != null

    override fun showAd(type: AdType) = CASHandler.onMain { units.getValue(type).show() }

    override fun showBanner(container: ViewGroup, size: AdSize) = CASHandler.onMain {
        units.getValue(AdType.Banner).showBanner(container, size)
    }

    override fun hideBanner() = CASHandler.onMain { units.getValue(AdType.Banner).hideBanner() }

    /**
     * The agents of one format in waterfall order, with its loading pass and the banner on show.
     */
    private inner class AdUnit(private val type: AdType) : MediationAgent.AgentListener {
        /**
         * Pairs of file index and agent, which add keeps sorted by index.
         */
        private val agents = ArrayList<Pair<Int, MediationAgent>>()
        /**
         * Index into agents for the current pass.
         */
        private var position = -1
        /**
         * The agent whose load is awaited, or null when no pass is running.
         */
        private var loading: MediationAgent? = null
        /**
         * Marks that the awaited agent has already used its single immediate retry.
         */
        private var retried = false
        private var container: ViewGroup? = null
        private var size = AdSize.BANNER
        /**
         * Whether the app currently wants a banner; only showBanner sets it and only hideBanner
         * clears it.
         */
        private var visible = false
        private var shown: MediationBannerAgent? = null
        /**
         * Each schedule or hide increments this, so a pending refresh holding an older token does
         * nothing.
         */
        private var refreshToken = 0
        /**
         * Seconds before the next refresh. showBanner resets it and the agent's onRefreshed sets
         * it at each refresh.
         */
        private var refreshDelay = 0f

        fun add(order: Int, agent: MediationAgent) {
            agent.agentListener = this
            // Inserts before the first larger index, so equal indices keep their insertion order.
            // Adding 2, then 0, then 1 gives 0, 1, 2.
            val at = agents.indexOfFirst { it.first > order }
            agents.add(if (at < 0) agents.size else at, order to agent)
        }

        fun load() {
            // A pass already in flight absorbs repeated calls. A new pass always starts from the
            // top of the waterfall.
            if (loading != null) return
            position = 0
            requestNext()
        }

        private fun requestNext() {
            val now = SystemClock.uptimeMillis()
            // Agents benched by waitUntil are passed over; one failed with the default 10 s delay
            // is skipped until that time has passed. Running off the end finishes the pass with No
            // Fill.
            while (position < agents.size) {
                val agent = agents[position].second
                if (agent.waitUntil <= now) {
                    loading = agent
                    retried = false
                    request(agent)
                    return
                }
                position++
            }
            loading = null
            dispatch { onFailedToLoad(type, "No Fill") }
        }

        private fun request(agent: MediationAgent) {
            if (agent is MediationBannerAgent) {
                // A banner agent gets the unit's requested size and container before each request.
                agent.size = size
                agent.container = container
            }
            try {
                agent.requestAd()
            } catch (e: Throwable) {
                // A throw counts as a load failure with DEFAULT_FAIL_DELAY (10 s). Because the
                // delay is positive there is no retry: the agent is benched for 10 s and the pass
                // moves on.
                agent.onAdFailedToLoad(e.toString())
            }
        }

        /**
         * The first ready agent in file order is chosen, whichever agent loaded last.
         */
        fun readyAgent() = agents.firstOrNull { it.second.isAdReady() }?.second

        fun show() {
            // With nothing ready, the app gets onShowFailed directly. A throwing showAd goes
            // through showFailed with no bench delay, which clears the agent's loaded flag and
            // reports onShowFailed.
            val agent = readyAgent() ?: return dispatch { onShowFailed(type, "Ad not ready") }
            try {
                agent.showAd()
            } catch (e: Throwable) {
                agent.showFailed(e.toString(), 0L)
            }
        }

        fun showBanner(container: ViewGroup, size: AdSize) {
            this.container = container
            visible = true
            val current = shown
            // The presented banner is reused only if the size is unchanged and it is still ready.
            // Otherwise a new pass starts, with the refresh delay reset to the settings interval.
            if (current != null && this.size == size && current.isAdReady()) {
                current.container = container
                present(current)
            } else {
                this.size = size
                refreshDelay = settings.bannerRefreshInterval.toFloat()
                load()
            }
        }

        fun hideBanner() {
            visible = false
            // Invalidates any pending refresh. shown is kept, so a later showBanner with the same
            // size can present it again.
            refreshToken++
            shown?.hideAd()
        }

        private fun present(agent: MediationBannerAgent) {
            // A banner that finishes loading after hideBanner is not presented.
            if (!visible) return
            // The previous banner agent is hidden first, so its view leaves the container before
            // the new one is attached.
            if (shown !== agent) shown?.hideAd()
            shown = agent
            agent.showAd()
            dispatch { onShown(type, agent.network) }
            scheduleRefresh(agent)
        }

        private fun scheduleRefresh(agent: MediationBannerAgent) {
            // The token is taken before the refreshable check, so presenting a non-refreshable
            // banner still cancels an older pending refresh.
            val token = ++refreshToken
            if (!agent.isRefreshable) return
            // refreshDelay is in seconds, so 30 posts at 30000 ms. The refresh runs only if no
            // newer schedule or hide happened, the banner is still wanted and the same agent is
            // shown. It then takes the next delay from onRefreshed and starts a fresh pass.
            CASHandler.main((refreshDelay * 1000).toLong()) {
                if (token == refreshToken && visible && shown === agent) {
                    refreshDelay = agent.onRefreshed()
                    load()
                }
            }
        }

        private fun dispatch(event: AdCallback.() -> Unit) = adEvent.dispatch(event)

        override fun onLoaded(agent: MediationAgent) = CASHandler.onMain {
            // Callbacks from agents other than the awaited one are dropped, for example a late
            // load after the pass has moved on.
            if (agent !== loading) return@onMain
            loading = null
            dispatch { onLoaded(type, agent.network) }
            if (agent is MediationBannerAgent) present(agent)
        }

        override fun onFailedToLoad(agent: MediationAgent, message: String, delaySeconds: Float) =
            CASHandler.onMain {
                if (agent !== loading) {
                    // A banner on show that fails is replaced by a new load.
                    if (agent === shown && visible) load()
                    return@onMain
                }
                // A failure without delay gets one immediate retry of the same agent. A second
                // such failure, or any positive delay, benches the agent and moves on. With a
                // delay of 0 the bench ends at once, so the agent is eligible again in the next
                // pass.
                if (delaySeconds <= 0f && !retried) {
                    retried = true
                    request(agent)
                    return@onMain
                }
                agent.waitUntil = SystemClock.uptimeMillis() + (delaySeconds * 1000).toLong()
                position++
                requestNext()
            }

        /**
         * Show-time events are forwarded from any agent of the unit. Only load events check which
         * agent is awaited.
         */
        override fun onShown(agent: MediationAgent) = CASHandler.onMain { dispatch { onShown(type, agent.network) } }

        override fun onShowFailed(agent: MediationAgent, message: String) =
            CASHandler.onMain { dispatch { onShowFailed(type, message) } }

        override fun onClicked(agent: MediationAgent) = CASHandler.onMain { dispatch { onClicked(type) } }

        override fun onCompleted(agent: MediationAgent) = CASHandler.onMain { dispatch { onComplete(type) } }

        /**
         * Closing an ad does not start a new load; the app has to call loadAd again.
         */
        override fun onClosed(agent: MediationAgent) = CASHandler.onMain { dispatch { onClosed(type) } }
    }

    /**
     * The core's side of one network.
     */
    private inner class Network(
        val index: Int,
        val info: MediationInfo,
        val provider: MediationProvider
    ) : MediationWrapper {
        /**
         * Set by the first answer, so later answers from this network are ignored.
         */
        var answered = false
        override var isInitialized = false
        override var appID = ""
        override val settings: AdsSettings
            get() = this@MediationManagerImpl.settings
        override val isDemoAdMode: Boolean
            get() = demoAdMode

        /**
         * Lock and unlock only add or remove the name in the shared pending set. Nothing in this
         * manager reads that set.
         */
        override fun lockInitializeNetwork(network: String) {
            InitializationState.instance.pendingNetworks().add(network)
        }

        override fun unlockInitializeNetwork(network: String) {
            InitializationState.instance.pendingNetworks().remove(network)
        }

        /** Reports success after [delay] milliseconds. */
        override fun onInitializeDelayed(delay: Long) = CASHandler.post(delay) { onInitialized(true, "") }

        /**
         * Posts success to the background thread after DEFAULT_INIT_DELAY (1000 ms); onInitialized
         * then moves the answer to the main thread.
         */
        override fun onInitializeDelayed() = onInitializeDelayed(DEFAULT_INIT_DELAY)

        /**
         * Every answer goes to the main thread, so the answer counters change only there.
         */
        override fun onInitialized(success: Boolean, message: String) =
            CASHandler.main { onNetworkInitialized(this, success, message) }

        override fun log(message: String) = CASLogger.d { "${info.label}: $message" }

        override fun warning(message: String) = CASLogger.w("${info.label}: $message")
    }

    companion object {
        const val SETTINGS_FILE = "cas_settings.json"
        const val DEFAULT_INIT_DELAY = 1000L

        /** The `networks` of the app's settings file, in waterfall order. */
        fun readNetworks(context: Context): JSONArray {
            // The file is found through the class loader as a resource. When it is absent, the
            // exception is caught by initialize.
            val stream = context.classLoader.getResourceAsStream(SETTINGS_FILE)
                ?: throw FileNotFoundException("$SETTINGS_FILE not found")
            // use closes the reader after reading. A missing networks array throws JSONException,
            // which initialize also catches.
            return JSONObject(stream.bufferedReader().use { it.readText() }).getJSONArray("networks")
        }

        /** Null when the provider's SDK is there and not older than required, else the problem. */
        fun verifyVersion(provider: MediationProvider): String? {
            val version = try {
                provider.getVersionAndVerify()
            } catch (e: Throwable) {
                return "SDK not found: $e"
            }
            val required = provider.getRequiredVersion()
            // Non-numeric parts count as 0, and parts missing from the installed version are also
            // read as 0.
            val have = version.split('.').map { it.toIntOrNull() ?: 0 }
            val need = required.split('.').filter { it.isNotEmpty() }.map { it.toIntOrNull() ?: 0 }
            // Parts are compared in order, stopping at the first difference. Have 21.3.0 against
            // need 21.4 reports older, and 22.0 against 21.4 passes. An empty required version
            // leaves need empty, so it passes.
            for (i in need.indices) {
                val part = have.getOrElse(i) { 0 }
                if (part != need[i]) return if (part < need[i]) "SDK $version is older than $required" else null
            }
            // Equal in every required part: the SDK is accepted.
            return null
        }
    }
}
