/*
 * Tests CancelNotifyService, the target of each note's delete action. It must remove the stored
 * note and its notification, leave everything alone for an unknown or missing note id, take the
 * summary away with the last note, and work even while AppData's start is still running.
 */
package com.torvinor.notifynotes

import android.content.Intent
import app.ui.DataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class CancelNotifyServiceTest : AppTest() {

    /** CancelNotifyService takes the intent and handles it on its own thread. */
    private fun handle(intent: Intent) {
        // startCommand hands the intent to the service, and the service's worker loopers, found by
        // their IntentService thread names, are then idled so the queued intent is actually
        // handled.
        Robolectric.buildService(CancelNotifyService::class.java, intent).create().startCommand(0, 1)
        ShadowLooper.getAllLoopers().filter { it.thread.name.startsWith("IntentService") }
            .forEach { shadowOf(it).idle() }
    }

    private fun deleteFromShade(notifyId: Int) {
        // Sends the PendingIntent held by the notification's only action, as a tap would; the
        // service this starts is recorded on the app and is handled on the next line.
        shade().getValue(notifyId).actions.single().actionIntent.send()
        handle(shadowOf(app).nextStartedService)
    }

    @Test
    fun deleteActionRemovesTheNoteAndTheLastOneTheSummary() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.addNote("milk")
        activity.addNote("bread")
        // The destructuring relies on the box listing notes in id order, with milk first.
        val (milk, bread) = DataStore.notesBox.all

        // An unknown id and a missing extra must both leave the two notes and all three
        // notifications in place.
        handle(Intent(app, CancelNotifyService::class.java).putExtra("notesId", "unknown"))
        handle(Intent(app, CancelNotifyService::class.java))
        assertEquals(2, DataStore.notesBox.count())
        assertEquals(setOf(milk.notifyId, bread.notifyId, 1818), shade().keys)

        deleteFromShade(milk.notifyId)
        assertEquals(listOf(bread.id), DataStore.notesBox.all.map { it.id })
        assertEquals(setOf(bread.notifyId, 1818), shade().keys)

        deleteFromShade(bread.notifyId)
        assertEquals(0, DataStore.notesBox.count())
        assertTrue(shade().isEmpty())
    }

    @Test
    fun deleteActionWorksBeforeTheStartHasFinished() {
        DataStore.notesBox.put(NotesDTO(id = "milk", title = "milk", notifyId = 100))
        restart(wait = false)
        // The fresh store must already be open when onCreate returns, even though the rest of the
        // start is still running.
        assertFalse(DataStore.notesBox.store.isClosed)
        handle(Intent(app, CancelNotifyService::class.java).putExtra("notesId", "milk"))
        awaitAppStart()
        assertEquals(0, DataStore.notesBox.count())
    }
}
