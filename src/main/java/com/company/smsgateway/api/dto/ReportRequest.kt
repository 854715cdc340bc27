/*
 * Status report body for one job, where errorMessage defaults to null when omitted.
 */
package com.company.smsgateway.api.dto

import com.google.gson.annotations.SerializedName

data class ReportRequest(
    @SerializedName("job_id") val jobId: Long,
    val status: String,
    @SerializedName("error_message") val errorMessage: String? = null
)
