/*
 * One SMS job, as listed in JobsResponse, with job id, destination phone and message text.
 */
package com.company.smsgateway.api.dto

import com.google.gson.annotations.SerializedName

data class SmsJobDto(
    @SerializedName("job_id") val jobId: Long,
    val phone: String,
    val message: String
)
