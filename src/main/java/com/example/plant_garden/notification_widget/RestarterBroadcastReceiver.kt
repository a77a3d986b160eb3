/*
 * Keeps the widget notification coming back once a day. startWorker sets a repeating alarm that
 * broadcasts to this receiver, and onReceive either posts the widget or cancels it. stopWorker
 * cancels that alarm and the notification together.
 */
package com.example.plant_garden.notification_widget

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.example.plant_garden.MainActivity

/**
 * The widget worker: a daily alarm, the first at once, broadcasts here, and each broadcast posts
 * the widget notification again unless "toggleWidget" hid it.
 */
class RestarterBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only the exact string "true" hides the widget; a missing value (null) or any other text
        // posts it.
        val hideWidgetStatus = context.getSharedPreferences(MainActivity.NATIVE_STORAGE, Context.MODE_PRIVATE)
            .getString(MainActivity.HIDE_WIDGET_STATUS, null)
        if (hideWidgetStatus == "true") removeWidget(context) else MainActivity.createWidgetNotification(context)
    }

    companion object {
        /**
         * stopWorker can cancel what startWorker set because both build an equal PendingIntent,
         * with request code 0 and the same explicit intent.
         */
        private fun alarmIntent(context: Context) = PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, RestarterBroadcastReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        private fun alarmManager(context: Context) =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        private fun removeWidget(context: Context) =
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .cancel(MainActivity.WIDGET_NOTIFICATION_ID)

        fun startWorker(context: Context) {
            // RTC does not wake the device; the first broadcast is due now, then about once a day.
            alarmManager(context).setInexactRepeating(
                AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, alarmIntent(context)
            )
        }

        fun stopWorker(context: Context) {
            alarmManager(context).cancel(alarmIntent(context))
            removeWidget(context)
        }
    }
}
