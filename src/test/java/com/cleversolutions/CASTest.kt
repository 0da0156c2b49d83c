package com.cleversolutions

import com.cleversolutions.ads.AdType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CASTest : TestApp() {
    @Test
    fun smoke() {
        settings(network("AdMob"), network("LastPage"))
        val manager = initialize(demo = true)
        assertEquals("true null", initResult)
        println(loadAndShow(manager, AdType.Interstitial))
        println(loadAndShow(manager, AdType.Rewarded))
        val c = showBanner(manager)
        println(heard + " " + c.childCount)
    }
}
