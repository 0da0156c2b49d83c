package com.cleversolutions.internal

import java.util.Collections

/**
 * The names of the networks whose initialization is still pending.
 */
internal class InitializationState private constructor() {
    /**
     * Synchronized, because networks may lock and unlock from different threads.
     */
    private val pending: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * Returns the shared set itself, so changes made by callers affect every manager.
     */
    fun pendingNetworks(): MutableSet<String> = pending

    companion object {
        @JvmStatic
        val instance = InitializationState()
    }
}
