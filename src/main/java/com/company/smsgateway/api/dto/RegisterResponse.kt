/*
 * Registration reply whose message and token-bearing data may both be null.
 */
package com.company.smsgateway.api.dto

data class RegisterResponse(
    val success: Boolean,
    val message: String?,
    val data: RegisterData?
)
