package com.cleversolutions.example

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs [ExampleActivity] under Robolectric, the library's host here, until it has shown its ads.
 * Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // 2000 steps of 50 ms give up to 100 seconds of main-looper time.
        repeat(2000) {
            if (activity.finished) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The real sleep lets work on other threads move on between steps.
            Thread.sleep(2)
        }
        println("The example did not finish")
    }
}
