package com.cleversolutions.ads.mediation

import org.json.JSONObject

/**
 * One network's entry of the mediation settings.
 *
 * @param settings the network's own settings as JSON text
 */
class MediationInfo internal constructor(
    val net: String,
    val label: String,
    val settings: String,
    val isDemo: Boolean
) {
    /**
     * Parsed once. Text that is not a JSON object throws from the constructor.
     */
    private val data = JSONObject(settings)

    /** How the network loads its ads; a value in the network's own settings wins over the default. */
    var loadingMode = data.optInt("loadingMode", -1)
        private set

    /**
     * Each call parses a new object, so changes to it never reach the values read here.
     */
    fun readSettings() = JSONObject(settings)

    fun setLoadingModeDefault(mode: Int) {
        // Only fills in when the settings gave no value of 0 or more.
        if (loadingMode < 0) loadingMode = mode
    }

    /**
     * In demo mode [demoValue]; else the setting, else [defaultValue];
     * with neither the setting nor a default, throws.
     */
    fun getString(key: String, demoValue: String, defaultValue: String?) =
        read(key, demoValue, defaultValue, JSONObject::getString)

    fun getInt(key: String, demoValue: Int, defaultValue: Int?) =
        read(key, demoValue, defaultValue, JSONObject::getInt)

    fun getLong(key: String, demoValue: Long, defaultValue: Long?) =
        read(key, demoValue, defaultValue, JSONObject::getLong)

    private fun <T> read(key: String, demoValue: T, defaultValue: T?, getter: JSONObject.(String) -> T): T {
        // In demo mode both the settings and the default are ignored.
        if (isDemo) return demoValue
        // A value of the wrong type throws a JSONException from the getter.
        if (data.has(key)) return data.getter(key)
        // A null default means the key is required.
        return defaultValue ?: throw IllegalArgumentException("$label: $key not found")
    }
}
