package com.torvinor.notifynotes

import android.app.Notification
import android.widget.Button
import android.widget.EditText
import app.ui.DataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val etContent by lazy { activity.findViewById<EditText>(R.id.etContent) }

    private fun add(text: String) {
        etContent.setText(text)
        activity.findViewById<Button>(R.id.btnAdd).performClick()
    }

    @Test
    fun addButtonStoresAndPostsTheNote() {
        add("  milk ")
        val note = DataStore.notesBox.all.single()
        assertEquals("milk", note.title)
        val shown = shade()
        val notification = shown.getValue(note.notifyId)
        assertEquals("Notification_Channel_Memo", notification.channelId)
        assertEquals("milk", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(R.drawable.ic_delete_24px, notification.actions.single().getIcon().resId)
        assertTrue(1818 in shown)
        assertEquals("", etContent.text.toString())
    }

    @Test
    fun blankTextIsRefused() {
        add("   ")
        assertEquals("便签不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(0, DataStore.notesBox.count())
        assertTrue(shade().isEmpty())
    }
}
