/*
 * Robolectric tests that start MainActivity from the app's launch intent and then drive it as the
 * Dart side would, through the stub messenger. They check what is sent on "DetectType", the
 * "NotificationWidget" channel's replies, the widget notification, the daily alarm of
 * RestarterBroadcastReceiver and the views built by the three native ad factories. Every test
 * launches its own activity. The SDK_INT test restores the field in a finally block, so later
 * tests run at the configured level.
 */
package com.example.plant_garden

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.plant_garden.notification_widget.RestarterBroadcastReceiver
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The jobs, with MainActivity started as Android starts it and the messenger played as Dart would. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A shadow of the app's AlarmManager lets tests list scheduled alarms and fire them by hand
     * instead of waiting.
     */
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val adIds = listOf("listTile", "fullScreen", "tabbar")

    /**
     * The defaults fill every asset; null for body, call to action or icon drawable gives an ad
     * missing that asset, and a null drawable gives a null icon.
     */
    private class TestAd(
        override val body: String? = "Grows in shade",
        override val callToAction: String? = "Install",
        iconDrawable: Drawable? = ColorDrawable(Color.GREEN),
    ) : NativeAd() {
        override val headline = "Fern care"
        override val icon: Image? = iconDrawable?.let { object : Image() { override val drawable = it } }
        override val mediaContent = object : MediaContent {}
    }

    /**
     * setup() runs create, start, resume and visible, so configureFlutterEngine has run before any
     * channel call; a null detectType stores a null "detect_type" extra.
     */
    private fun launch(detectType: String? = null) = Robolectric.buildActivity(
        MainActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("detect_type", detectType),
    ).setup()

    /**
     * Calls the "NotificationWidget" channel as Dart would and returns the stub's Reply, whose
     * value or notImplemented flag the tests check.
     */
    private fun MainActivity.call(method: String, arguments: Any? = null) =
        flutterEngine!!.dartExecutor.binaryMessenger.callFromDart("NotificationWidget", method, arguments)

    /**
     * Method and argument pairs the activity invoked on "DetectType", or an empty list if it never
     * used that channel.
     */
    private fun MainActivity.detectTypesSent() =
        flutterEngine!!.dartExecutor.binaryMessenger.sentToDart["DetectType"].orEmpty().map { it.method to it.arguments }

    private fun MainActivity.ads() = flutterEngine!!.plugins[GoogleMobileAdsPlugin::class.java] as GoogleMobileAdsPlugin

    /**
     * The widget is found by notification id 1995; null when no such notification is active.
     */
    private fun widget(): Notification? =
        app.getSystemService(NotificationManager::class.java).activeNotifications.singleOrNull { it.id == 1995 }?.notification

    /**
     * Joins title and text as "title / text", e.g. "Fern / Water me"; throws if no widget is
     * posted.
     */
    private fun widgetText() = widget()!!.extras.let {
        "${it.getCharSequence(Notification.EXTRA_TITLE)} / ${it.getCharSequence(Notification.EXTRA_TEXT)}"
    }

    /**
     * Expects exactly one scheduled alarm; idling the main looper delivers the broadcast to
     * onReceive before the test asserts.
     */
    private fun fireWorkerAlarm() {
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launchRegistersPluginsAdFactoriesAndTheChannel() {
        val activity = launch().get()
        adIds.forEach { assertNotNull(activity.ads().createNativeAd(it, TestAd())) }
        // A reply of "OK" proves the channel handler is registered; a channel without one answers
        // notImplemented.
        assertEquals("OK", activity.call("toggleWidget", mapOf("hideWidgetStatus" to "false")).value)
    }

    @Test
    fun coldStartSendsDetectTypeOnlyWhenTheIntentHasIt() {
        assertEquals(listOf("SendIntentDetect" to "camera"), launch("camera").get().detectTypesSent())
        assertEquals(emptyList<Any>(), launch().get().detectTypesSent())
    }

    @Test
    fun newMainIntentSendsDetectTypeWhileRunning() {
        val controller = launch()
        // Only ACTION_MAIN counts: the VIEW intent's extra must not reach Dart, so "gallery" is
        // the one call expected.
        controller.newIntent(Intent(Intent.ACTION_VIEW).putExtra("detect_type", "ignored"))
        controller.newIntent(Intent(Intent.ACTION_MAIN).putExtra("detect_type", "gallery"))
        assertEquals(listOf("SendIntentDetect" to "gallery"), controller.get().detectTypesSent())
    }

    @Test
    fun setupNotificationSetsTheWidgetTextAndNullBringsTheDefaultBack() {
        val activity = launch().get()
        assertEquals("OK", activity.call("setup_notification", mapOf("title_noti" to "Fern", "des_noti" to "Water me")).value)
        activity.call("startNotificationWidget")
        assertEquals("Fern / Water me", widgetText())
        activity.call("setup_notification", mapOf("title_noti" to null, "des_noti" to null))
        activity.call("startNotificationWidget")
        assertEquals("Plant of the Day! / Latest discovery! Tap for details.", widgetText())
    }

    @Test
    fun startNotificationWidgetShowsOneOngoingWidgetThatOpensTheApp() {
        val activity = launch().get()
        assertEquals("OK", activity.call("startNotificationWidget").value)
        // Posting twice still leaves one active notification, because the same id replaces the
        // first.
        activity.call("startNotificationWidget")
        assertEquals(1, app.getSystemService(NotificationManager::class.java).activeNotifications.size)
        val widget = widget()!!
        assertEquals("CHANNEL_ID_WIDGET", widget.channelId)
        // Masking checks that FLAG_ONGOING_EVENT is set, whatever other flags are.
        assertEquals(Notification.FLAG_ONGOING_EVENT, widget.flags and Notification.FLAG_ONGOING_EVENT)
        assertEquals(R.drawable.notification_icon, widget.smallIcon.resId)
        assertNotNull(widget.getLargeIcon())
        // The content intent's saved intent names MainActivity, so tapping the widget opens the
        // app.
        assertEquals(MainActivity::class.java.name, shadowOf(widget.contentIntent).savedIntent.component!!.className)
        assertEquals("Plant of the Day! / Latest discovery! Tap for details.", widgetText())
    }

    @Test
    fun toggleWidgetDecidesWhetherTheWorkerShowsTheWidget() {
        val activity = launch().get()
        activity.call("startNotificationWidget")
        RestarterBroadcastReceiver.startWorker(app)
        assertEquals("OK", activity.call("toggleWidget", mapOf("hideWidgetStatus" to "true")).value)
        // The stored flag must be the string "true", the only value at which the receiver cancels
        // instead of posting.
        assertEquals("true", app.getSharedPreferences("FlutterSharedPreferences", 0).getString("HIDE_WIDGET_STATUS", null))
        fireWorkerAlarm()
        assertNull(widget())
        activity.call("toggleWidget", mapOf("hideWidgetStatus" to "false"))
        fireWorkerAlarm()
        assertNotNull(widget())
    }

    @Test
    fun stopNotificationWidgetStopsTheWorkerAndRemovesTheWidget() {
        val activity = launch().get()
        RestarterBroadcastReceiver.startWorker(app)
        activity.call("startNotificationWidget")
        assertEquals("OK", activity.call("stopNotificationWidget").value)
        // stopWorker cancels with an equal PendingIntent, which removes the alarm from the
        // shadow's list.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertNull(widget())
    }

    @Test
    fun stopNotificationWidgetBelowApi33StopsTheWorkerStartedAtLaunch() {
        val sdk = Build.VERSION.SDK_INT
        // Pretends to be an API 32 (S_V2) device, where launch alone is expected to start the
        // worker.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        try {
            val activity = launch().get()
            assertEquals(1, alarms.scheduledAlarms.size)
            // Firing first posts the widget, so the null check below shows that stop removed it.
            fireWorkerAlarm()
            activity.call("stopNotificationWidget")
            assertTrue(alarms.scheduledAlarms.isEmpty())
            assertNull(widget())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // A method the handler does not know answers notImplemented rather than an error.
        assertTrue(launch().get().call("openCamera").notImplemented)
    }

    @Test
    fun workerPostsTheStoredWidgetWhenItsDailyAlarmFires() {
        launch().get().call("setup_notification", mapOf("title_noti" to "Fern", "des_noti" to "Water me"))
        RestarterBroadcastReceiver.startWorker(app)
        // The alarm repeats every AlarmManager.INTERVAL_DAY, 86,400,000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.scheduledAlarms.single().intervalMs)
        fireWorkerAlarm()
        // The receiver shows the title and text stored by setup_notification, so those settings
        // outlive the channel call.
        assertEquals("Fern / Water me", widgetText())
    }

    /**
     * Shared checks for every factory: the three texts in order, body and call to action visible,
     * the icon drawable shown as given, the attribution view visible and the ad bound to the view.
     */
    private fun assertFilled(view: NativeAdView, ad: TestAd) {
        val texts = listOf(view.headlineView, view.bodyView, view.callToActionView).map { it as TextView }
        assertEquals(listOf(ad.headline, ad.body, ad.callToAction), texts.map { it.text.toString() })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), texts.drop(1).map { it.visibility })
        assertSame(ad.icon!!.drawable, (view.iconView as ImageView).drawable)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_list_tile_native_ad_attribution_small).visibility)
        assertSame(ad, view.boundAd)
    }

    @Test
    fun listTileFactoryFillsItsLayout() {
        val ad = TestAd()
        assertFilled(launch().get().ads().createNativeAd("listTile", ad), ad)
    }

    @Test
    fun fullScreenFactoryFillsItsLayoutAndMediaView() {
        val ad = TestAd()
        val view = launch().get().ads().createNativeAd("fullScreen", ad)
        assertFilled(view, ad)
        // Only the fullScreen layout is expected to have a media view.
        assertSame(ad.mediaContent, view.mediaView!!.mediaContent)
    }

    @Test
    fun tabbarFactoryFillsItsLayout() {
        val ad = TestAd()
        assertFilled(launch().get().ads().createNativeAd("tabbar", ad), ad)
    }

    @Test
    fun missingAdAssetsLeaveTheirViewsInvisible() {
        val ads = launch().get().ads()
        for (id in adIds) {
            // Missing assets must set their views to INVISIBLE, which keeps their space, unlike
            // GONE.
            val bare = ads.createNativeAd(id, TestAd(body = null, callToAction = null, iconDrawable = null))
            assertEquals(
                listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE),
                listOf(bare.bodyView, bare.callToActionView, bare.findViewById(R.id.tv_list_tile_native_ad_attribution_small))
                    .map { it!!.visibility },
            )
            assertNotNull(bare.iconView)
            // An empty body string counts as missing, just like null.
            assertEquals(View.INVISIBLE, ads.createNativeAd(id, TestAd(body = "")).bodyView!!.visibility)
        }
    }

    @Test
    fun destroyUnregistersTheAdFactories() {
        val controller = launch()
        val ads = controller.get().ads()
        controller.destroy()
        // After destroy each id is gone, so the plugin throws IllegalStateException for it.
        adIds.forEach { assertThrows(IllegalStateException::class.java) { ads.createNativeAd(it, TestAd()) } }
    }

    @Test
    fun windowFocusHidesTheSystemBars() {
        val controller = launch()
        controller.windowFocusChanged(true)
        // Only these three flags are masked and compared, so any other flag set as well does not
        // fail the test.
        val immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        assertEquals(immersive, controller.get().window.decorView.systemUiVisibility and immersive)
    }
}
