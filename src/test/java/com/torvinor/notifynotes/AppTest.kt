/*
 * Base for the Robolectric tests: every test waits until AppData's start has finished and closes
 * the store afterwards. restart simulates a fresh process on the same in-memory data, and addNote
 * and shade let tests drive the screen and read back what was posted. restart and awaitAppStart
 * work together through the notification channel, which restart removes and the new start creates
 * again.
 */
package com.torvinor.notifynotes

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.widget.Button
import android.widget.EditText
import app.ui.DataStore
import app.ui.NotifyHelper
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Robolectric starts AppData from the manifest before each test; its start runs off the main
 * thread, so each test first waits for it, and closes the store after.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * Robolectric builds the application named in the manifest, so this cast holds only while that
     * application is AppData.
     */
    val app: AppData get() = RuntimeEnvironment.getApplication() as AppData
    val manager: NotificationManager get() = NotifyHelper.getManager()

    @Before
    fun awaitStart() = awaitAppStart()

    @After
    fun closeStore() = DataStore.boxStore.close()

    /**
     * Starts the app afresh, as Android would after a restart: the store closes, a new AppData
     * starts; unless told not to wait, this returns when its start has finished.
     */
    fun restart(wait: Boolean = true) {
        DataStore.boxStore.close()
        // Deleting the channel keeps awaitAppStart from passing on the old start's channel; it has
        // to wait until the new AppData creates the channel again.
        manager.deleteNotificationChannel(CHANNEL)
        val fresh = AppData()
        // attach is not public, so it is called by reflection with the running app's base context;
        // without this call the fresh AppData would have no context in onCreate.
        ReflectionHelpers.callInstanceMethod<Unit>(fresh, "attach", ClassParameter.from(Context::class.java, app.baseContext))
        fresh.onCreate()
        if (wait) awaitAppStart()
    }

    /** Types the text into etContent and presses Add. */
    fun MainActivity.addNote(text: String) {
        // Goes through the real button, so trimming, the blank check and posting all run as they
        // do for a user.
        findViewById<EditText>(R.id.etContent).setText(text)
        findViewById<Button>(R.id.btnAdd).performClick()
    }

    /** The notifications shown, by id. */
    fun shade(): Map<Int, Notification> = manager.activeNotifications.associate { it.id to it.notification }
}

/** The channel that AppData's start creates first, off the main thread. */
const val CHANNEL = "Notification_Channel_Memo"

/** Waits until AppData's start has begun, by the channel that it creates, and finished its work. */
fun awaitAppStart() {
    // Gives up after 30 seconds with an IllegalStateException from check, instead of hanging the
    // test.
    val deadline = System.currentTimeMillis() + 30_000
    while (NotifyHelper.getManager().getNotificationChannel(CHANNEL) == null || startRunning()) {
        check(System.currentTimeMillis() < deadline) { "AppData did not finish its start" }
        Thread.sleep(10)
    }
}

/**
 * Scans the frames of every live thread for a class whose name starts with AppData's name plus
 * $onCreate, which is how Kotlin names lambdas and inner classes declared inside onCreate.
 */
private fun startRunning() = Thread.getAllStackTraces().values.any { trace ->
    trace.any { it.className.startsWith(AppData::class.java.name + "\$onCreate") }
}
