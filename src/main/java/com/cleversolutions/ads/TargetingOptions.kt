package com.cleversolutions.ads

import android.location.Location

/**
 * Targeting read by the networks that support it.
 */
class TargetingOptions {
    /** The user's age, 0 when not set. */
    var age = 0

    /** One of [GENDER_MALE], [GENDER_FEMALE], or 0 when not set. */
    var gender = 0

    /**
     * Null when not set.
     */
    var location: Location? = null

    companion object {
        /**
         * Gender codes start at 1, so that 0 stays free for "not set".
         */
        const val GENDER_MALE = 1
        const val GENDER_FEMALE = 2
    }
}
