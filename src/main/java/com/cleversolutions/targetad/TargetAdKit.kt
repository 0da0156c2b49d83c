package com.cleversolutions.targetad

import com.cleversolutions.ads.mediation.MediationInfo

/**
 * The PSVTarget ad unit of one format: its [alias] and the [suffix] of its kind.
 */
class TargetAdKit private constructor(val alias: String, val suffix: String) {
    /**
     * Outside demo mode a missing alias becomes an empty string; suffix is empty in both modes.
     */
    companion object {
        /** From the network's settings; in demo mode the SDK's demo unit. */
        fun create(info: MediationInfo) = TargetAdKit(
            info.getString("alias", "demo", ""),
            info.getString("suffix", "", "")
        )
    }
}
