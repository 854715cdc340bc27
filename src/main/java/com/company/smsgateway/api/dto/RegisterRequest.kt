/*
 * Device registration body sent with snake_case keys; only the phone number and the operator name
 * may be null.
 */
package com.company.smsgateway.api.dto

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("phone_number") val phoneNumber: String?,
    @SerializedName("operator_name") val operatorName: String?,
    @SerializedName("android_version") val androidVersion: String,
    @SerializedName("app_version") val appVersion: String
)
