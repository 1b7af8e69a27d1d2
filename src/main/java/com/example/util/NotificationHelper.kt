/*
 * Posts a system notification built from a Notification model, opening its link in a viewer when
 * tapped. On Android 8.0 and later it registers a fixed channel before each post.
 */
package com.example.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.example.data.model.Notification

class NotificationHelper(private val context: Context) {

    fun showNotification(notification: Notification) {
        val channelId = "seven_movie_notifications"
        val channelName = "اطلاعیه‌های اپ نمونه"

        // Channels exist only from API 26, and creating one that already exists with the same
        // values does nothing, so calling this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, channelName, importance)
            val notificationManager: NotificationManager? = context.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(notification.title ?: "اطلاعیه جدید")
            .setContentText(notification.message ?: "")
            .setAutoCancel(true)

        // A null or empty link leaves the notification without a tap action.
        if (!notification.linkUrl.isNullOrEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(notification.linkUrl))
            // Android requires an explicit mutability flag on a PendingIntent when the app targets
            // API 31 or higher.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            builder.setContentIntent(pendingIntent)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting with an existing id replaces that notification. A null id falls back to the
        // clock in milliseconds truncated to Int, so such notifications rarely replace each other.
        notificationManager.notify(notification.id ?: System.currentTimeMillis().toInt(), builder.build())
    }
}
