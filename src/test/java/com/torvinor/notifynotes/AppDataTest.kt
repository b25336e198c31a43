/*
 * Tests AppData's start against the notes store and the launcher badge. Notes put in the box
 * before a restart must come back as notifications together with the group summary, and the badge
 * must be set to the number shown. Each test resets NotifyHelper's badge fields first, so no
 * earlier value decides the outcome.
 */
package com.torvinor.notifynotes

import android.app.Notification
import android.os.Bundle
import app.ui.DataStore
import app.ui.NotifyHelper
import launcher.LauncherBadgeProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowContentResolver

class AppDataTest : AppTest() {

    /**
     * The title doubles as the string id, and the notifyId is fixed so the test knows which
     * notification ids to expect.
     */
    private fun storeNote(title: String, notifyId: Int) =
        DataStore.notesBox.put(NotesDTO(id = title, title = title, notifyId = notifyId))

    @Test
    fun startRepostsTheStoredNotesAndTellsTheBadge() {
        assertNotNull(manager.getNotificationChannel("Notification_Channel_Memo"))
        Robolectric.setupContentProvider(LauncherBadgeProvider::class.java, LauncherBadgeProvider.AUTHORITY)
        NotifyHelper.badgeCount = 0
        NotifyHelper.badgeEnabled = true
        LauncherBadgeProvider.badgeNumber = null

        // With no notes stored, a restart must leave no notification, not even this earlier
        // summary, and must never set the badge.
        NotifyHelper.showGroupNotify()
        restart()
        assertTrue(shade().isEmpty())
        assertEquals(null, LauncherBadgeProvider.badgeNumber)

        storeNote("milk", 100)
        storeNote("bread", 101)
        restart()
        val shown = shade()
        // Two notes plus the summary 1818 make three notifications, which is why the badge number
        // asserted below is 3 and counts the summary.
        assertEquals(setOf(100, 101, 1818), shown.keys)
        assertEquals("bread", shown.getValue(101).extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(3, LauncherBadgeProvider.badgeNumber)
    }

    @Test
    fun failedBadgeCallSwitchesBadgesOff() {
        // A provider whose call always throws makes the first badge call fail, and the test
        // expects AppData's start to catch that and clear badgeEnabled.
        ShadowContentResolver.registerProviderInternal(LauncherBadgeProvider.AUTHORITY, object : LauncherBadgeProvider() {
            override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = throw SecurityException()
        })
        NotifyHelper.badgeCount = 0
        NotifyHelper.badgeEnabled = true
        storeNote("milk", 100)
        restart()
        assertFalse(NotifyHelper.badgeEnabled)
    }
}
