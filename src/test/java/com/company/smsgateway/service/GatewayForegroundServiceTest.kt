/*
 * Runs GatewayForegroundService against a local GatewayServer under Robolectric. It starts through
 * the companion's start, so the enabled flag and the start intent match the app's path. The helper
 * polls a condition for up to 20 seconds, then destroys the service and stops the server, so
 * assertions see the state after onDestroy.
 */
package com.company.smsgateway.service

import android.telephony.SmsManager
import com.company.smsgateway.storage.TokenStore
import com.company.smsgateway.stub.GatewayServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The relay job, through the service as the app starts it and Android creates it. */
@RunWith(RobolectricTestRunner::class)
class GatewayForegroundServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val store = TokenStore(app)

    /**
     * Deadline expiry is not an error here. The assertions that follow report what was missed.
     */
    private fun relay(server: GatewayServer, token: String, until: () -> Boolean) {
        store.setBaseUrl(server.url)
        store.setDeviceToken(token)
        store.setDeviceName("phone-1")
        GatewayForegroundService.start(app)
        val service = Robolectric.buildService(GatewayForegroundService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 20_000
        while (!until() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        service.destroy()
        server.shutdown()
    }

    @Test
    fun relaysEachJobAndReportsIt() {
        // The third job's empty number makes sendTextMessage fail, so that job is reported failed
        // with an error message.
        val server = GatewayServer("secret", listOf("+15550001" to "first", "+15550002" to "second", "" to "no number"))
        relay(server, "secret") { server.reports.size == 3 }

        assertEquals("phone-1", server.devices.single()["device_name"].asString)
        assertTrue(server.heartbeats.first().has("battery_level"))
        assertEquals(listOf("sent", "sent", "failed"), (1L..3L).map { server.reports[it]?.get("status")?.asString })
        assertTrue(server.reports[3]!!.has("error_message"))
        // The shadow keeps only the last send, which is the second job since the third failed.
        val sms = shadowOf(app.getSystemService(SmsManager::class.java)).lastSentTextMessageParams
        assertEquals("+15550002" to "second", sms.destinationAddress to sms.text)
        // Counts only the two successful sends.
        assertEquals(2, store.getSentToday())
        assertEquals("+15550002: second", store.getLastMessage())
        // onDestroy cleared the flag that start had set.
        assertFalse(store.getGatewayEnabled())
    }

    @Test
    fun wrongTokenLeavesLastErrorAndSendsNothing() {
        val server = GatewayServer("secret", listOf("+15550001" to "first"))
        // Waits until a 401 reply is stored as the last error.
        relay(server, "wrong") { store.getLastError().isNotBlank() }

        assertTrue(store.getLastError(), store.getLastError().contains("401"))
        assertNull(shadowOf(app.getSystemService(SmsManager::class.java)).lastSentTextMessageParams)
        // The heartbeat fails before jobs are pulled, so nothing is sent or reported.
        assertTrue(server.reports.isEmpty())
    }
}
