/*
 * Handles intents on the IntentService worker thread by deleting the note whose id matches the
 * notesId extra and cancelling that note's notification.
 */
package com.torvinor.notifynotes

import android.app.IntentService
import android.content.Intent
import app.ui.DataStore
import app.ui.NotifyHelper
import io.objectbox.Box

class CancelNotifyService : IntentService("CancelNotifyService") {

    private val notesBox: Box<NotesDTO> by lazy { DataStore.notesBox }
    private val tag = "notifyNotes"

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val id = intent.getStringExtra("notesId") ?: ""
            // The whole box is loaded both to find the note and to count the notes before removal.
            val all = notesBox.query().build().find()
            val size = all.size
            val notesDTO = all.firstOrNull { it.id == id }
            if (notesDTO != null) {
                val notifyId = notesDTO.notifyId
                notesBox.remove(notesDTO)
                // A size of 1 means the removed note was the last one, so id 1818 is cancelled
                // too.
                if (size==1){
                    NotifyHelper.getManager().cancel(notifyId)
                    NotifyHelper.getManager().cancel(1818)
                }else{
                    NotifyHelper.getManager().cancel(notifyId)
                }
            }
        }
    }
}
