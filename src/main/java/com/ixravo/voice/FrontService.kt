/*
 * Creates its notification channel and notification and promotes itself to the foreground as soon
 * as it is created, so it keeps running until stopped. It binds nothing and is not recreated after
 * the system kills its process.
 */
package com.ixravo.voice

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

/** Foreground service (microphone) running while the float bubble is attached, so the float can play and record. */
class FrontService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // NotificationChannel exists only from API 26. Older versions post the notification
        // without a channel, and NotificationCompat ignores the channel id there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel(CHANNEL, "悬浮窗", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("悬浮窗运行中")
            .build()
        // startForeground with a service type exists only from API 29. Passing the microphone type
        // there is what allows recording while the app is in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        } else {
            startForeground(ID, notification)
        }
    }

    /**
     * With START_NOT_STICKY the system does not recreate the service after killing the process;
     * only a new start request brings it back.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_NOT_STICKY

    private companion object {
        const val CHANNEL = "float"
        const val ID = 1
    }
}
