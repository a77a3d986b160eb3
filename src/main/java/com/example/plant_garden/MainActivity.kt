/*
 * Hosts the Flutter UI and bridges it to Android features. configureFlutterEngine registers
 * plugins and the three native ad factories, and forwards a launch intent's "detect_type" extra to
 * Dart; onNewIntent does the same for later intents. It also handles the NotificationWidget
 * channel, whose calls store texts in shared preferences, post an ongoing notification or stop a
 * worker. createWidgetNotification reads the title and description stored by "setup_notification",
 * so new texts appear only on the next start call. The ad factory ids registered at configuration
 * must match those unregistered in cleanUpFlutterEngine.
 */
package com.example.plant_garden

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.util.Log
import android.view.View

import androidx.core.app.NotificationCompat
import androidx.core.view.WindowCompat

import com.example.plant_garden.notification_widget.RestarterBroadcastReceiver

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

class MainActivity: FlutterActivity() {

    companion object {
        /**
         * This preference file name is shared by all reads and writes in this class. The keys
         * below are stored under it exactly as written, with no prefix added.
         */
        val NATIVE_STORAGE = "FlutterSharedPreferences"
        val HIDE_WIDGET_STATUS = "HIDE_WIDGET_STATUS"
        val ACTION_STOP_LISTEN = "action_stop_listen"
        val TITLE_NOTI = "title_noti"
        val DES_NOTI = "des_noti"
        /**
         * A fixed id lets each new post replace the previous widget notification instead of adding
         * another one.
         */
        val WIDGET_NOTIFICATION_ID = 1995

        /**
         * Returns a copy of the bitmap clipped to the oval inscribed in its bounds, with
         * transparent corners. The oval is drawn first, and SRC_IN then keeps bitmap pixels only
         * where the oval covered the canvas. The paint colour only provides opaque coverage. A
         * 96x96 input gives a circle, while a 120x80 input gives an ellipse. The input is
         * recycled, so callers must pass a bitmap they no longer need.
         */
        private fun getCircleBitmap(bitmap: Bitmap): Bitmap {
            val output = Bitmap.createBitmap(
                bitmap.width,
                bitmap.height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(output)
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(rect)
            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = Color.RED
            canvas.drawOval(rectF, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)
            bitmap.recycle()
            return output
        }

        /**
         * Falls back to the default text when the key is absent. The string template turns the
         * nullable getString result into a non-null String for the builder.
         */
        private fun getDescription(context: Context): String {
            val description = context.getSharedPreferences(NATIVE_STORAGE, Context.MODE_PRIVATE).
                getString(DES_NOTI, "Latest discovery! Tap for details.")
            Log.e("notihihi", "getDescription $description")
            return "$description"
        }

        private fun getTitleNoti(context: Context): String {
            val titleNoti = context.getSharedPreferences(NATIVE_STORAGE, Context.MODE_PRIVATE).
                getString(TITLE_NOTI, "Plant of the Day!")
            Log.e("notihihi", "getTitleNoti $titleNoti")
            return "$titleNoti"
        }

        /**
         * Posts, or replaces, the single ongoing notification. On Android O and later a
         * low-importance channel is created before notify, since notifications there need a
         * channel. Tapping the notification opens the app's launch activity and reorders it to the
         * front. The notification is ongoing and not auto-cancelled, so tapping leaves it in
         * place.
         */
        fun createWidgetNotification(context: Context) {
            val channelId = "CHANNEL_ID_WIDGET"
            var channel: NotificationChannel? = null

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel = NotificationChannel(
                    channelId,
                    "widget",
                    NotificationManager.IMPORTANCE_LOW
                )
            }

            val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(
                    getCircleBitmap(
                        BitmapFactory.decodeResource(
                            context.resources,
                            R.drawable.ic_launcher_noti
                        )
                    )
                )
                .setContentTitle(getTitleNoti(context))
                .setContentText(getDescription(context))
                .setColor(Color.parseColor("#3971FF"))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setNumber(1)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setOngoing(true)
                .setAutoCancel(false)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification.setChannelId(channelId).build()
            }

            val actionIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
            // refreshes its intent. FLAG_IMMUTABLE satisfies Android 12's rule that every
            // PendingIntent declare its mutability.
            val pendingIntentDetail = PendingIntent.getActivity(
                context,
                0,
                actionIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            notification.setContentIntent(pendingIntentDetail)

            val notificationResult = notification.build()

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating the channel on each call is allowed; an existing channel with the same id
            // is kept rather than duplicated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel!!.setShowBadge(true)
                notificationManager.createNotificationChannel(channel)
            }

            // Cancelling first and then notifying with the same id means at most one widget
            // notification exists.
            notificationManager.cancel(WIDGET_NOTIFICATION_ID)
            notificationManager.notify(WIDGET_NOTIFICATION_ID, notificationResult)
        }
    }

    /**
     * These channel names must match the MethodChannel names used on the Dart side, or calls are
     * never delivered.
     */
    private val CHANNEL = "NotificationWidget"
    private val CHANNEL_DETECT = "DetectType"

    /**
     * Sticky immersive mode hides the navigation bar and lets swiped-in bars auto-hide again. The
     * layout-fullscreen flag lets content draw behind the bars.
     */
    private fun hideNavigationBar() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Removes the three factories under the same ids registered in configureFlutterEngine, so none
     * of them outlives its engine.
     */
    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        super.cleanUpFlutterEngine(flutterEngine)

        GoogleMobileAdsPlugin.unregisterNativeAdFactory(
            flutterEngine, "listTile"
        );
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(
            flutterEngine, "fullScreen"
        )
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(
            flutterEngine, "tabbar"
        )
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Disables fitting to system windows, so Flutter content draws edge to edge behind the
        // system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // Removing the splash view as soon as the exit listener fires drops the platform exit
            // animation on Android 12 and later.
            splashScreen.setOnExitAnimationListener { splashScreenView ->splashScreenView.remove()}
        }


        GeneratedPluginRegistrant.registerWith(this.flutterEngine!!)

        // The restart worker is started only below Android 13 (TIRAMISU).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) RestarterBroadcastReceiver.startWorker(this);


        Log.e("onNewIntent1", "onNewIntent onCreate: ${intent.action} - ${intent.dataString}")
        // Launch path: a MAIN intent carrying "detect_type" sends that string to Dart through the
        // DetectType channel. onNewIntent repeats this for intents delivered to the running
        // activity.
        if (intent?.action == Intent.ACTION_MAIN) {
            if (intent?.getStringExtra("detect_type") != null) {
                val messenger = flutterEngine.dartExecutor.binaryMessenger
                val detectTypeChannel = MethodChannel(messenger, CHANNEL_DETECT)

                detectTypeChannel.invokeMethod("SendIntentDetect", intent?.getStringExtra("detect_type"))
            }
        }

        // The ids "listTile", "fullScreen" and "tabbar" are what Dart passes as the factory id
        // when loading a native ad.
        GoogleMobileAdsPlugin.registerNativeAdFactory(
            flutterEngine, "listTile", ListTileNativeAdFactory(getContext())
        );
        GoogleMobileAdsPlugin.registerNativeAdFactory(
            flutterEngine, "fullScreen", FullScreenNativeAdFactory(getContext())
        );
        GoogleMobileAdsPlugin.registerNativeAdFactory(
            flutterEngine, "tabbar", TabbarNativeAdFactory(getContext())
        );

        val messenger = flutterEngine.dartExecutor.binaryMessenger
        val notificationWidgetChannel = MethodChannel(messenger, CHANNEL)
        // Every branch answers "OK" after doing its work, and unknown method names get
        // notImplemented.
        notificationWidgetChannel.setMethodCallHandler { call, result ->
            when(call.method) {
                "startNotificationWidget" -> {
                    createWidgetNotification(this)
                    result.success("OK")
                }
                "stopNotificationWidget" -> {
                    // Only the worker is stopped here; this handler does not cancel the posted
                    // notification.
                    RestarterBroadcastReceiver.stopWorker(this);
                    result.success("OK")
                }
                "toggleWidget" -> {
                    val prefs: SharedPreferences.Editor = getContext().getSharedPreferences(NATIVE_STORAGE, Context.MODE_PRIVATE).edit()
                    // The string is stored as received, and apply writes it asynchronously without
                    // blocking the platform thread.
                    prefs.putString(HIDE_WIDGET_STATUS, call.argument<String>("hideWidgetStatus"))
                    prefs.apply()
                    result.success("OK")
                }
                "setup_notification" -> {
                    val prefs: SharedPreferences.Editor = getContext().
                        getSharedPreferences(NATIVE_STORAGE, Context.MODE_PRIVATE).edit()
                    // These values are what getTitleNoti and getDescription read. They take effect
                    // the next time createWidgetNotification runs.
                    prefs.putString(TITLE_NOTI, call.argument<String>("title_noti"))
                    prefs.putString(DES_NOTI, call.argument<String>("des_noti"))
                    prefs.apply()
                    result.success("OK")
                }
                else -> result.notImplemented()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.e("onNewIntent2", "onNewIntent: ${intent.action} - ${intent.getStringExtra("detect_type")}")
        when (intent.action) {
            Intent.ACTION_MAIN -> {
                // The engine can be null when the intent arrives, so the extra is forwarded only
                // when the engine exists. Without it the extra is dropped.
                if (flutterEngine != null) {
                    if (intent.getStringExtra("detect_type") != null) {
                        val messenger = flutterEngine!!.dartExecutor.binaryMessenger
                        val detectTypeChannel = MethodChannel(messenger, CHANNEL_DETECT)

                        detectTypeChannel.invokeMethod("SendIntentDetect", intent.getStringExtra("detect_type"))
                    }
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The flags are reapplied whenever the window regains focus, because losing focus can
        // bring the system bars back.
        if (hasFocus) {
            hideNavigationBar()
        }
    }


}
