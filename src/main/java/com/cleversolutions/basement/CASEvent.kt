package com.cleversolutions.basement

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A set of listeners; [dispatch] calls each of them with the listener as receiver.
 */
class CASEvent<T> {
    /**
     * Listeners may add or remove listeners during dispatch. The loop goes over the list as it was
     * when the loop began.
     */
    private val listeners = CopyOnWriteArrayList<T>()

    fun add(listener: T) {
        // A listener added twice is still called only once.
        listeners.addIfAbsent(listener)
    }

    fun remove(listener: T) {
        listeners.remove(listener)
    }

    fun dispatch(action: T.() -> Unit) {
        for (listener in listeners) action(listener)
    }
}
