/*
 * Heartbeat body whose battery and signal fields serialize under snake_case keys through Gson.
 */
package com.company.smsgateway.api.dto

import com.google.gson.annotations.SerializedName

data class HeartbeatRequest(
    @SerializedName("battery_level") val batteryLevel: Int,
    val network: String,
    @SerializedName("signal_status") val signalStatus: String
)
