/*
 * Runs the relay as a foreground service around one coroutine loop. onCreate posts the ongoing
 * notification, and onStartCommand launches the loop. The loop calls register once, then calls
 * cycle every POLL_INTERVAL_MS. cycle hands each pulled job to relay. Each step runs inside
 * guarded, so an exception is stored as the last error and the loop keeps going. The companion's
 * start and stop write the enabled flag before asking Android to start or stop the service, and
 * onDestroy clears that flag again.
 */
package com.company.smsgateway.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.company.smsgateway.R
import com.company.smsgateway.api.ApiClient
import com.company.smsgateway.api.GatewayApi
import com.company.smsgateway.api.dto.HeartbeatRequest
import com.company.smsgateway.api.dto.RegisterRequest
import com.company.smsgateway.api.dto.ReportRequest
import com.company.smsgateway.api.dto.SmsJobDto
import com.company.smsgateway.storage.TokenStore
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Relays SMS jobs: registers once, then each cycle sends a heartbeat, pulls the queued jobs, sends
 * each by SMS and reports its outcome. Every change is stored and broadcast, so the screen never
 * talks to the service itself.
 */
class GatewayForegroundService : Service() {

    companion object {
        private const val CHANNEL_ID = "gateway"
        private const val NOTIFICATION_ID = 1
        /**
         * This is a pause after each cycle ends, not a fixed period. A cycle that takes 3 s starts
         * the next one about 18 s after it began.
         */
        private const val POLL_INTERVAL_MS = 15_000L

        /** Sent to this app only, after every change to the stored status. */
        const val ACTION_STATUS_UPDATE = "com.company.smsgateway.STATUS_UPDATE"

        /** The flag is set first, so the screen's refresh right after this shows running. */
        fun start(context: Context) {
            TokenStore(context).setGatewayEnabled(true)
            // startForegroundService obliges the service to call startForeground soon after it
            // starts, which onCreate does before any network work.
            ContextCompat.startForegroundService(context, Intent(context, GatewayForegroundService::class.java))
        }

        /**
         * onDestroy clears the flag too, so the stored state reads stopped whichever way the
         * service ends.
         */
        fun stop(context: Context) {
            TokenStore(context).setGatewayEnabled(false)
            context.stopService(Intent(context, GatewayForegroundService::class.java))
        }
    }

    /**
     * Runs the loop off the main thread. Cancelling it in onDestroy ends the loop at its next
     * suspension point, such as delay.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Set by the first onStartCommand and never reset in this instance.
     */
    private var loop: Job? = null
    private lateinit var store: TokenStore

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        store = TokenStore(this)
        // The channel must exist before startForeground posts to it. IMPORTANCE_LOW keeps the
        // ongoing notification silent.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW)
        )
        startForeground(NOTIFICATION_ID, notification(getString(R.string.service_running)))
    }

    /** A repeated start while the loop runs neither registers nor loops twice. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (loop == null) {
            loop = scope.launch {
                // Registration is tried only once. If it fails, the error is stored and the cycles
                // still run with whatever token is already stored.
                guarded { register() }
                while (isActive) {
                    guarded { cycle() }
                    delay(POLL_INTERVAL_MS)
                }
            }
        }
        // START_STICKY asks Android to recreate a killed service. The new instance has no loop
        // yet, so it registers and loops afresh.
        return START_STICKY
    }

    override fun onDestroy() {
        // Cancelling first stops the loop. The cleared flag is then broadcast so an open screen
        // shows stopped.
        scope.cancel()
        store.setGatewayEnabled(false)
        broadcastStatus()
        super.onDestroy()
    }

    /**
     * A token in the reply replaces the stored one, which ApiClient reads on later requests.
     * Reading line1Number is wrapped in runCatching because it can throw without phone-state
     * permission. Blank values are sent as null.
     */
    private suspend fun register() {
        val telephony = getSystemService(TelephonyManager::class.java)
        ApiClient.gatewayApi(store).register(
            RegisterRequest(
                store.getDeviceName(),
                runCatching { telephony.line1Number }.getOrNull()?.ifBlank { null },
                telephony.networkOperatorName?.ifBlank { null },
                Build.VERSION.RELEASE,
                packageManager.getPackageInfo(packageName, 0).versionName ?: ""
            )
        ).bodyOrThrow().data?.let { store.setDeviceToken(it.deviceToken) }
    }

    /**
     * The heartbeat must succeed before jobs are pulled. bodyOrThrow aborts the cycle on a failed
     * reply, and guarded then records it.
     */
    private suspend fun cycle() {
        val api = ApiClient.gatewayApi(store)
        val battery = getSystemService(BatteryManager::class.java).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // A null signal strength is sent as "unknown". Level 3 is sent as "level 3".
        val signal = getSystemService(TelephonyManager::class.java).signalStrength?.level
        val connectivity = getSystemService(ConnectivityManager::class.java)
        // Wi-Fi wins when both transports are present. No active network gives "none".
        val network = connectivity.getNetworkCapabilities(connectivity.activeNetwork)?.run {
            when {
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                else -> "other"
            }
        } ?: "none"
        api.heartbeat(HeartbeatRequest(battery, network, signal?.let { "level $it" } ?: "unknown")).bodyOrThrow()
        // Each job is guarded on its own, so one failing send or report does not skip the jobs
        // after it.
        for (job in api.pullJobs().bodyOrThrow().data) {
            guarded { relay(api, job) }
        }
    }

    /** A job that cannot be sent is reported failed with the error's message. */
    private suspend fun relay(api: GatewayApi, job: SmsJobDto) {
        // sendTextMessage throws on bad input such as an empty number. runCatching turns that into
        // a failed outcome instead of ending the relay.
        val error = runCatching {
            getSystemService(SmsManager::class.java).sendTextMessage(job.phone, null, job.message, null, null)
        }.exceptionOrNull()
        if (error == null) {
            // The counter and the last message change only on success. A failure leaves the
            // previous last message in place.
            store.incrementSentToday()
            store.setLastMessage("${job.phone}: ${job.message}")
            // Reusing NOTIFICATION_ID replaces the foreground notification's text with the day's
            // count.
            getSystemService(NotificationManager::class.java)
                .notify(NOTIFICATION_ID, notification(getString(R.string.notification_sent, store.getSentToday())))
        } else {
            store.setLastError("${job.phone}: ${error.message}")
        }
        // Broadcasting before the report lets the screen update even if the report call then
        // throws.
        broadcastStatus()
        // A failed report throws here, and guarded records it as the last error, overwriting any
        // send error just stored.
        api.report(ReportRequest(job.jobId, if (error == null) "sent" else "failed", error?.message)).bodyOrThrow()
    }

    /** A failed step becomes the last error; the loop goes on at the next cycle. */
    private suspend fun guarded(step: suspend () -> Unit) {
        // CancellationException is rethrown so cancelling the scope still ends the loop instead of
        // being stored as an error.
        try {
            step()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The message may be null, so toString keeps at least the exception's class.
            store.setLastError(e.message ?: e.toString())
            broadcastStatus()
        }
    }

    /**
     * A missing body and a non-2xx code both throw, with text such as "/api/v1/gateway/heartbeat:
     * HTTP 401", which then shows as the last error.
     */
    private fun <T> Response<T>.bodyOrThrow(): T =
        body()?.takeIf { isSuccessful } ?: throw IOException("${raw().request.url.encodedPath}: HTTP ${code()}")

    private fun notification(text: String): Notification = Notification.Builder(this, CHANNEL_ID)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(text)
        .setSmallIcon(R.drawable.ic_launcher)
        .build()

    /**
     * setPackage limits delivery to this app's own components.
     */
    private fun broadcastStatus() = sendBroadcast(Intent(ACTION_STATUS_UPDATE).setPackage(packageName))
}
