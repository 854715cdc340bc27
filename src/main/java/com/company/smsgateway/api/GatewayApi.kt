/*
 * Retrofit description of the four gateway endpoints, called from coroutines. Paths have no
 * leading slash, so they resolve under the base URL's path. Each result is wrapped in Response, so
 * HTTP error codes come back as values for the caller to check instead of as exceptions.
 */
package com.company.smsgateway.api

import com.company.smsgateway.api.dto.BasicResponse
import com.company.smsgateway.api.dto.HeartbeatRequest
import com.company.smsgateway.api.dto.JobsResponse
import com.company.smsgateway.api.dto.RegisterRequest
import com.company.smsgateway.api.dto.RegisterResponse
import com.company.smsgateway.api.dto.ReportRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface GatewayApi {
    @POST("api/v1/gateway/register")
    suspend fun register(@Body body: RegisterRequest): Response<RegisterResponse>

    @POST("api/v1/gateway/heartbeat")
    suspend fun heartbeat(@Body body: HeartbeatRequest): Response<BasicResponse>

    @GET("api/v1/gateway/jobs")
    suspend fun pullJobs(): Response<JobsResponse>

    @POST("api/v1/gateway/report")
    suspend fun report(@Body body: ReportRequest): Response<BasicResponse>
}
