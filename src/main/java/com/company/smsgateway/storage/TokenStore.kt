package com.company.smsgateway.storage

import android.content.Context
import java.time.LocalDate

/**
 * Settings and gateway status in SharedPreferences, shared by the screen and the service: every
 * instance over the same context reads the same values.
 */
class TokenStore(context: Context) {

    private val prefs = context.getSharedPreferences("gateway", Context.MODE_PRIVATE)

    fun getBaseUrl(): String = get("base_url")
    fun setBaseUrl(value: String) = put("base_url", value)
    fun getDeviceToken(): String = get("device_token")
    fun setDeviceToken(value: String) = put("device_token", value)
    fun getDeviceName(): String = get("device_name")
    fun setDeviceName(value: String) = put("device_name", value)
    fun getLastMessage(): String = get("last_message")
    fun setLastMessage(value: String) = put("last_message", value)
    fun getLastError(): String = get("last_error")
    fun setLastError(value: String) = put("last_error", value)

    fun getGatewayEnabled(): Boolean = prefs.getBoolean("gateway_enabled", false)
    fun setGatewayEnabled(value: Boolean) = prefs.edit().putBoolean("gateway_enabled", value).apply()

    /** The service needs both a server and a token to authenticate with. */
    fun isConfigured(): Boolean = getBaseUrl().isNotBlank() && getDeviceToken().isNotBlank()

    /** The count is kept with the day it belongs to, so a new day reads 0. */
    fun getSentToday(): Int =
        if (get("sent_day") == LocalDate.now().toString()) prefs.getInt("sent_today", 0) else 0

    @Synchronized
    fun incrementSentToday() {
        prefs.edit().putString("sent_day", LocalDate.now().toString()).putInt("sent_today", getSentToday() + 1).apply()
    }

    private fun get(key: String): String = prefs.getString(key, "") ?: ""
    private fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()
}
