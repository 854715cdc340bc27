/*
 * Registration payload carrying the device token, read from the JSON key device_token.
 */
package com.company.smsgateway.api.dto

import com.google.gson.annotations.SerializedName

data class RegisterData(
    @SerializedName("device_token") val deviceToken: String
)
