/*
 * Tests MainActivity and CollectAy through their views: adding a note with the button or the Done
 * key, refusing blank text, taking text passed in by another app through ACTION_PROCESS_TEXT, the
 * notification-permission tip, and the window setup. Every check reads its outcome from the store,
 * the shade, toasts or views rather than from activity internals. The activity and its field are
 * lazy, so a test that builds its own controller never creates the default one.
 */
package com.torvinor.notifynotes

import android.app.ActivityManager
import android.app.Notification
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.ui.DataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class MainActivityTest : AppTest() {

    /**
     * setup takes the activity through create, start and resume and makes it visible, so its
     * listeners and views are ready.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val etContent by lazy { activity.findViewById<EditText>(R.id.etContent) }

    @Test
    fun addButtonStoresAndPostsTheNote() {
        // The padding spaces check that the stored title is trimmed.
        activity.addNote("  milk ")
        val note = DataStore.notesBox.all.single()
        assertEquals("milk", note.title)
        val shown = shade()
        val notification = shown.getValue(note.notifyId)
        assertEquals("Notification_Channel_Memo", notification.channelId)
        assertEquals("milk", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(R.drawable.ic_delete_24px, notification.actions.single().getIcon().resId)
        assertTrue(1818 in shown)
        // A successful add clears the field.
        assertEquals("", etContent.text.toString())
    }

    @Test
    fun blankTextIsRefused() {
        activity.addNote("   ")
        // Whitespace-only text trims to empty, so it is refused with a toast and nothing is stored
        // or posted.
        assertEquals("便签不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(0, DataStore.notesBox.count())
        assertTrue(shade().isEmpty())
    }

    @Test
    fun doneKeySavesTheNote() {
        etContent.setText(" bread ")
        // Sends the action to the field's editor-action listener as the keyboard would, so saving
        // has to go through the Done-key path rather than the button.
        etContent.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val note = DataStore.notesBox.all.single()
        assertEquals("bread", note.title)
        assertTrue(note.notifyId in shade())
    }

    @Test
    fun textFromAnotherAppFillsTheField() {
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
        // Resolving the intent proves the manifest routes text/plain PROCESS_TEXT requests to
        // CollectAy.
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(CollectAy::class.java.name, target)
        val collect = Robolectric.buildActivity(CollectAy::class.java,
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT, "call Ann")).setup().get()
        val field = collect.findViewById<EditText>(R.id.etContent)
        assertEquals("call Ann", field.text.toString())
        // The cursor must sit at the end of the inserted text.
        assertEquals(field.length(), field.selectionStart)
        collect.findViewById<Button>(R.id.btnAdd).performClick()
        assertEquals("call Ann", DataStore.notesBox.all.single().title)

        // The same intent object is reused, and putExtra overwrites the earlier text with blanks,
        // which must leave the field empty.
        val blank = Robolectric.buildActivity(CollectAy::class.java,
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT, "  ")).setup().get()
        assertEquals("", blank.findViewById<EditText>(R.id.etContent).text.toString())
    }

    @Test
    fun tipAsksForNotificationsWhileTheyAreOff() {
        shadowOf(manager).setNotificationsEnabled(false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tvTip = controller.get().findViewById<TextView>(R.id.tvTip)
        assertEquals(View.VISIBLE, tvTip.visibility)
        val tip = tvTip.text as Spanned
        assertEquals("请点我打开通知栏权限,以正常使用APP", tip.toString())
        // Exactly one red span must cover only part of the tip text, namely the piece checked on
        // the next line.
        val red = tip.getSpans(0, tip.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.RED, red.foregroundColor)
        assertEquals("点我", tip.subSequence(tip.getSpanStart(red), tip.getSpanEnd(red)).toString())

        tvTip.performClick()
        // Tapping the tip opens this app's details page in system settings.
        val settings = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.torvinor.notifynotes", settings.dataString)

        shadowOf(manager).setNotificationsEnabled(true)
        // Pausing and resuming makes the activity check the permission again, so the tip must hide
        // once notifications are on.
        controller.pause().resume()
        assertEquals(View.GONE, tvTip.visibility)
    }

    @Test
    fun screenDrawsUnderTheBarsFocusesTheFieldAndClosesOnTheBackground() {
        // The task is registered before the lazy activity is first touched on the next lines, so
        // the activity finds this task when it starts and marks it excluded from recents.
        val task = ShadowAppTask.newInstance()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        assertTrue(shadowOf(task).isExcludedFromRecents)
        assertEquals(Color.TRANSPARENT, activity.window.navigationBarColor)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN != 0)

        // The field gains focus only after a delay, so the main looper is moved on 300 ms before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(etContent.isFocused)

        // A tap on the background view must finish the activity.
        activity.findViewById<View>(R.id.clBg).performClick()
        assertTrue(activity.isFinishing)
    }
}
