/*
 * Gives Robolectric tests a harness for the mediation manager. JUnit runs startActivity before
 * each test to build a fresh activity, settings writes a cas_settings.json of network entries
 * beside robolectric.properties, and initialize creates a manager through CAS and blocks until it
 * answers. A callback added to each manager turns every ad event into a short string in heard,
 * such as "Interstitial loaded X". loadAndShow and showBanner clear heard, start their action,
 * then poll that list through waitFor, which pumps the main looper until a matching string appears
 * or fails the test with everything heard. initialize and showBanner use activity, so
 * startActivity must have run first.
 */
package com.cleversolutions

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * An app under Robolectric: its activity, its mediation settings and what it hears.
 */
abstract class TestApp {
    lateinit var activity: Activity
    val heard = mutableListOf<String>()
    /**
     * Holds "$success $error" from the last initialization, such as "true null"; null means no
     * answer has come yet.
     */
    var initResult: String? = null

    @Before
    fun startActivity() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Ships `cas_settings.json` with these network entries, in waterfall order. */
    fun settings(vararg networks: String) {
        val resources = File(javaClass.classLoader!!.getResource("robolectric.properties")!!.toURI()).parentFile
        // For example, settings(network("A"), network("B")) writes {"networks":[A's entry,B's
        // entry]}, and no arguments give an empty list.
        File(resources, "cas_settings.json").writeText("""{"networks":[${networks.joinToString(",")}]}""")
    }

    /**
     * settings is inserted unquoted, so it must already be JSON text.
     */
    fun network(net: String, settings: String = "{}") = """{"net":"$net","label":"$net","settings":$settings}"""

    /** Initializes a new manager and waits for its answer. */
    fun initialize(demo: Boolean = false, adTypes: Int = 15): MediationManager {
        // Cleared so the wait below sees only this manager's answer.
        initResult = null
        // The shared counter gives each manager a new id: app1, then app2, and so on.
        val manager = CAS.initialize(activity, "app" + ids.incrementAndGet(), adTypes, demo, object : OnInitializationListener {
            override fun onInitialization(success: Boolean, error: String?) {
                initResult = "$success $error"
            }
        })
        manager.adEvent.add(object : AdCallback {
            override fun onLoaded(type: AdType, network: String) { heard += "$type loaded $network" }
            override fun onFailedToLoad(type: AdType, error: String) { heard += "$type failed $error" }
            override fun onShown(type: AdType, network: String) { heard += "$type shown $network" }
            override fun onShowFailed(type: AdType, error: String) { heard += "$type show failed $error" }
            override fun onClicked(type: AdType) { heard += "$type clicked" }
            override fun onComplete(type: AdType) { heard += "$type completed" }
            override fun onClosed(type: AdType) { heard += "$type closed" }
        })
        waitFor { initResult != null }
        return manager
    }

    /** Runs the app's loopers until [condition] holds. */
    fun waitFor(condition: () -> Boolean) {
        // At most 600 rounds, each advancing the main looper by 50 ms (about 30 s of looper time
        // in all) plus a 2 ms real sleep.
        repeat(600) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(2)
        }
        fail("Timed out; heard $heard, initialization $initResult")
    }

    /** Loads and shows one ad of [type], returning what the app heard. */
    fun loadAndShow(manager: MediationManager, type: AdType): List<String> {
        heard.clear()
        manager.loadAd(type)
        waitFor { heard.any { it.startsWith("$type loaded") || it.startsWith("$type failed") } }
        // Only a ready ad is shown; otherwise the result holds just the load events.
        if (manager.isAdReady(type)) {
            manager.showAd(type)
            // Done on a show failure or on close; types other than Interstitial must also have
            // reported completion.
            waitFor { heard.any { it.startsWith("$type show failed") } || "$type closed" in heard && (type == AdType.Interstitial || "$type completed" in heard) }
        }
        // A copy, so later clears of heard leave it unchanged.
        return heard.toList()
    }

    /** Shows a banner in a new container, returning what the app heard and the container. */
    fun showBanner(manager: MediationManager, size: com.cleversolutions.ads.AdSize = com.cleversolutions.ads.AdSize.BANNER): FrameLayout {
        heard.clear()
        val container = FrameLayout(activity)
        manager.showBanner(container, size)
        waitFor { heard.any { it.startsWith("Banner shown") || it.startsWith("Banner failed") } }
        return container
    }

    companion object {
        private val ids = AtomicInteger()
    }
}

/** Records each load failure of [agent] as "message delaySeconds". */
fun failuresOf(agent: MediationAgent): List<String> {
    val failures = mutableListOf<String>()
    // Replaces any listener already on the agent; a failure with delay 2.5 adds "<message> 2.5".
    agent.agentListener = object : MediationAgent.AgentListener {
        override fun onLoaded(agent: MediationAgent) {}
        override fun onFailedToLoad(agent: MediationAgent, message: String, delaySeconds: Float) {
            failures += "$message $delaySeconds"
        }
        override fun onShown(agent: MediationAgent) {}
        override fun onShowFailed(agent: MediationAgent, message: String) {}
        override fun onClicked(agent: MediationAgent) {}
        override fun onCompleted(agent: MediationAgent) {}
        override fun onClosed(agent: MediationAgent) {}
    }
    return failures
}
