/*
 * Builds and posts the notes' notifications: showNotify posts one for each note and
 * showGroupNotify posts the group summary. Both start from the shared builder, so every
 * notification is ongoing and sits on the same channel and in the same group. The badge fields are
 * plain public state for callers, and nothing in this object reads them.
 */
package app.ui

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.torvinor.notifynotes.AppData
import com.torvinor.notifynotes.CancelNotifyService
import com.torvinor.notifynotes.NotesDTO
import com.torvinor.notifynotes.R

/**
 * Posts each note as an ongoing notification in one group, under the summary 1818.
 */
object NotifyHelper {

    private const val channelId = "Notification_Channel_Memo"
    private const val group = "notifyNotes"

    // Switched off after the launcher's badge call fails once.
    var badgeEnabled = true
    var badgeCount = 0

    fun getManager(): NotificationManager =
        AppData.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Posts the note under its notifyId; its delete action starts CancelNotifyService with the
     * note's id, with the notifyId as request code so each note keeps its own PendingIntent.
     */
    fun showNotify(note: NotesDTO) {
        val context = AppData.context
        val intent = Intent(context, CancelNotifyService::class.java).putExtra("notesId", note.id)
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code, so a reused notifyId carries the latest note id rather than a stale one.
        val deleteIntent = PendingIntent.getService(
            context, note.notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = builder()
            .setContentText(note.title)
            .addAction(R.drawable.ic_delete_24px, "删除", deleteIntent)
            .build()
        // Posting again under the same notifyId replaces that note's notification instead of
        // adding a second one.
        getManager().notify(note.notifyId, notification)
    }

    fun showGroupNotify() {
        // The summary has no text of its own, and posting it again under 1818 only replaces the
        // one already shown.
        getManager().notify(1818, builder().setGroupSummary(true).build())
    }

    /** An ongoing notification on the notes' channel, in their group. */
    private fun builder() = NotificationCompat.Builder(AppData.context, channelId)
        .setSmallIcon(R.drawable.ic_notes_24px)
        .setGroup(group)
        .setOngoing(true)
}
