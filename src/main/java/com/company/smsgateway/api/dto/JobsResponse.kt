/*
 * Jobs reply: a success flag plus a list of SMS jobs, empty by default.
 */
package com.company.smsgateway.api.dto

data class JobsResponse(
    val success: Boolean,
    val data: List<SmsJobDto> = emptyList()
)
