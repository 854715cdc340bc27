/*
 * Reply body with a success flag and a message that may be null.
 */
package com.company.smsgateway.api.dto

data class BasicResponse(
    val success: Boolean,
    val message: String?
)
