/*
 * On each start command, builds a media-style notification from AudioPlayer's current track and
 * promotes the service to the foreground with it under id 1, so every new start replaces the
 * earlier notification instead of adding one. The service refuses binding and asks not to be
 * recreated after the system kills it.
 */
package com.galvivo.jaqueline

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

/**
 * Keeps playback in the foreground with a media notification of the current track. AudioPlayer
 * starts it again on every change, so the notification follows the track; tapping it opens the
 * full player.
 */
class AudioService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26, and creating one again with the same id does not
            // add a second channel.
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel("player", "Reprodução", NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, "player")
        } else {
            Notification.Builder(this)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras, and from API 31 it must be marked mutable or immutable.
        val open = Intent(this, MainActivity::class.java).putExtra("expand_player", true)
        val track = AudioPlayer.currentTrack.value
        val notification = builder
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(track?.title ?: getString(R.string.app_name))
            .setContentText(track?.artist)
            .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .setStyle(Notification.MediaStyle())
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(1, notification)
        }
        return START_NOT_STICKY
    }
}
