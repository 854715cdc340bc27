/*
 * Checks that ApiClient follows TokenStore changes between calls. Two local servers accept
 * different tokens, and the status codes show that each request goes to the currently saved URL
 * with the currently saved token.
 */
package com.company.smsgateway.api

import com.company.smsgateway.storage.TokenStore
import com.company.smsgateway.stub.GatewayServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    @Test
    fun followsTheSavedUrlAndReadsTheTokenOnEveryRequest() = runBlocking {
        val store = TokenStore(RuntimeEnvironment.getApplication())
        val first = GatewayServer("first", emptyList())
        val second = GatewayServer("second", emptyList())
        // The extra trailing slashes still give 200.
        store.setBaseUrl(first.url + "//")
        store.setDeviceToken("first")
        assertEquals(200, ApiClient.gatewayApi(store).pullJobs().code())

        store.setBaseUrl(second.url)
        store.setDeviceToken("second")
        assertEquals(200, ApiClient.gatewayApi(store).pullJobs().code())
        store.setDeviceToken("first")
        // The 401 shows the URL stayed on the second server when only the token changed back.
        assertEquals(401, ApiClient.gatewayApi(store).pullJobs().code())
        first.shutdown()
        second.shutdown()
    }
}
