/*
 * Application subclass that, at process start, publishes itself as a static context, opens the
 * ObjectBox store and note box in DataStore, then on an IO coroutine rebuilds the app's
 * notifications from the stored notes. It creates the notification channel on API 26 and later,
 * clears every notification, posts one per stored note through NotifyHelper, and adds the group
 * notification when any note exists. It then syncs a launcher badge with the number of active
 * notifications, and turns badge updates off if the provider call throws.
 */
package com.torvinor.notifynotes

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import app.ui.DataStore
import app.ui.NotifyHelper
import io.objectbox.Box
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.properties.Delegates

class AppData : Application() {

    companion object {
        /**
         * Set once in onCreate; reading it before then throws IllegalStateException from
         * Delegates.notNull.
         */
        var context: AppData by Delegates.notNull()
            private set

    }


    override fun onCreate() {
        super.onCreate()
        context = this
        // The store must be built before boxFor, and notesBox must be assigned before the lazy
        // notesBox below is first read. It opens here, before onCreate returns, so a service or
        // activity started with the process finds it; the rest of the start runs off the main
        // thread.
        DataStore.boxStore = MyObjectBox.builder().androidContext(AppData.context).build()
        DataStore.notesBox = DataStore.boxStore.boxFor(NotesDTO::class.java)
        // Runs off the main thread in a MainScope that nothing keeps or cancels, so the work is
        // not tied to any component's lifetime.
        MainScope().launch(Dispatchers.IO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = getString(R.string.app_name)
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                val notificationChannel = NotificationChannel(
                    "Notification_Channel_Memo",
                    name,
                    NotificationManager.IMPORTANCE_LOW
                )
                notificationChannel.description = ""
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.GREEN
                notificationChannel.enableVibration(false)
                notificationChannel.setShowBadge(true)
                //最后在notificationManager中创建该通知渠道
                notificationManager.createNotificationChannel(notificationChannel)
            }
            // Clearing first means notes deleted since the last post leave no stale notification
            // before each stored note is posted again.
            notificationManager.cancelAll()
            val list = notesBox.query().build().find()
            list.forEach {
                NotifyHelper.showNotify(it)
            }
            if (list.size > 0) {
                NotifyHelper.showGroupNotify()
            }
            //更新notify number
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && NotifyHelper.badgeEnabled) {
                val number = NotifyHelper.getManager().activeNotifications
                // The provider is called only when the count changed, e.g. badgeCount 2 with 3
                // active notifications sends 3.
                if (NotifyHelper.badgeCount != number.size) {
                    NotifyHelper.badgeCount = number.size
                    try {
                        val bundle = Bundle()
                        bundle.putString("package", "com.torvinor.remember")
                        bundle.putString("class", "com.torvinor.remember.ui.splash.SplashAy")
                        bundle.putInt("badgenumber", NotifyHelper.badgeCount)
                        AppData.context.contentResolver.call(
                            Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                            "change_badge",
                            null,
                            bundle
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // After any failure, later runs skip the badge provider call entirely.
                        NotifyHelper.badgeEnabled = false
                    }
                }
            }
        }
    }

    /**
     * Reads DataStore.notesBox on first use, which comes after onCreate has assigned it.
     */
    private val notesBox: Box<NotesDTO> by lazy { DataStore.notesBox }
    private val notificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }
}
