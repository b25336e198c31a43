/*
 * Presents a single-field note entry screen whose text, typed or handed over through PROCESS_TEXT,
 * is stored in notesBox and then shown as a notification through NotifyHelper. onCreate styles the
 * window to draw behind transparent system bars and delays showing the keyboard. It also wires the
 * Done key and the add button to one saveNote lambda. onResume rechecks notification permission
 * each time and shows or hides a styled tip that opens the app's settings page.
 */
package com.torvinor.notifynotes

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import app.ui.DataStore
import app.ui.EditorActionListener
import app.ui.NotifyHelper
import app.ui.StatusBarHelper
import app.ui.StyledText
import app.ui.getTrimmedText
import app.ui.showToast

import io.objectbox.Box

import java.util.UUID

open class MainActivity : AppCompatActivity() {

    private val appName = "notifyNotes"
    /**
     * The view lookups are lazy, so the first access must come after setContentView; an earlier
     * access would cache a missing view.
     */
    private val clBg by lazy { findViewById<ConstraintLayout>(R.id.clBg) }
    private val etContent by lazy { findViewById<EditText>(R.id.etContent) }
    private val btnAdd by lazy { findViewById<Button>(R.id.btnAdd) }
    private val tvTip by lazy { findViewById<TextView>(R.id.tvTip) }
    private val notesBox: Box<NotesDTO> by lazy { DataStore.notesBox }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Change status bar color
        super.onCreate(savedInstanceState)
        window?.run {
            // From API M the translucent flags are cleared and transparency comes from the bar
            // colors below; older versions fall back to translucent bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            } else {
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
            navigationBarColor = Color.TRANSPARENT
            statusBarColor = Color.TRANSPARENT
            // These layout flags let content extend under the status and navigation bars with
            // stable insets; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the transparent bar
            // colors take effect.
            decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        // Keep this activity out of the recents screen
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appTasks = activityManager.appTasks
        // Only the first task is marked; with no tasks the call is skipped.
        if (appTasks != null && appTasks.size > 0) appTasks[0].setExcludeFromRecents(true)
        setContentView(R.layout.activity_main)

        StatusBarHelper(this, true, null)
        clBg.setOnClickListener { onBackPressed() }
        // Focus and keyboard are requested 300 ms after onCreate rather than immediately, giving
        // the window time to be shown.
        Handler().postDelayed({
            val inputMethodManager =
                etContent.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            etContent.requestFocus()
            inputMethodManager.showSoftInput(etContent, 0)
        }, 300L)

        // Each save builds a fresh entity: notifyId is the hash of one random UUID and id is a
        // second UUID without dashes, so 32 hex characters. notesBox.put returns the assigned
        // object id, which is positive on success. Only then is the note notified, the field
        // cleared and the group notification refreshed, in that order.
        val saveNote: (content: String) -> Unit = { content ->
            val notifyId = UUID.randomUUID().hashCode()
            val noteDTO = NotesDTO()
            noteDTO.id = UUID.randomUUID().toString().replace("-", "")
            noteDTO.title = content
            noteDTO.notifyId = notifyId
            if (notesBox.put(noteDTO) > 0) {
                NotifyHelper.showNotify(noteDTO)
                etContent.setText("")
                NotifyHelper.showGroupNotify()
            } else {
                showToast("添加失败")
            }
        }
        etContent.setSingleLine()
        etContent.imeOptions = EditorInfo.IME_ACTION_DONE
        // Pressing Done goes to the same saveNote lambda as the add button.
        EditorActionListener(
            etContent, EditorInfo.IME_ACTION_DONE, saveNote
        ).also {
            etContent.setOnEditorActionListener(it)
        }
        // Prefill with text handed over through PROCESS_TEXT
        val charSequence = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)

        // Blank extra text is ignored; otherwise the cursor is placed after the prefilled text.
        if (charSequence != null && !charSequence.isBlank()) {
            etContent.setText(charSequence)
            etContent.setSelection(etContent.text.length)
        }
        // This path trims the text and rejects blank input with a toast before saving.
        btnAdd.setOnClickListener {
            val content = etContent.getTrimmedText()
            if (content.isBlank()) {
                showToast("便签不能为空")
                return@setOnClickListener
            }
            saveNote(content)
        }
        tvTip.setOnClickListener {
            // Opens this package's app details settings, where notifications can be enabled.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the tip disappears after returning from settings with
        // notifications enabled.
        val areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()

        if (!areNotificationsEnabled) {
            tvTip.visibility = View.VISIBLE
            val items = arrayOf(
                StyledText("请"),
                StyledText("点我").apply { styles.add(ForegroundColorSpan(Color.RED)) },
                StyledText("打开通知栏权限,以正常使用APP")
            )
            val builder = SpannableStringBuilder()
            // Each item gets its own builder, and every style spans the whole item. For example,
            // the one-character first item is appended plain, and the two-character red item
            // covers 0..2 in its builder and lands at 1..3 in the combined text.
            for (item in items) {
                val styles = item.styles
                if (styles.isEmpty()) {
                    builder.append(SpannableStringBuilder(item.text))
                } else {
                    val itemBuilder = SpannableStringBuilder(item.text)
                    for (style in styles) {
                        if (style is ImageSpan) {
                            item.text = item.text.isBlank().toString() ?: "图片"
                            itemBuilder.setSpan(style, 0, itemBuilder.length, 0)
                            continue
                        }
                        // Clickable spans need LinkMovementMethod to receive taps, and the
                        // transparent highlight hides the press color.
                        if (style is ClickableSpan) {
                            tvTip.movementMethod = LinkMovementMethod.getInstance()
                            tvTip.highlightColor =
                                ContextCompat.getColor(tvTip.context, android.R.color.transparent)
                        }
                        itemBuilder.setSpan(style, 0, itemBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    builder.append(itemBuilder)
                }
            }
            tvTip.text = builder
        } else {
            tvTip.visibility = View.GONE
        }
    }
}
