/*
 * Holds the app-wide ObjectBox store and notes box as lateinit singletons; reading either before
 * it is assigned throws.
 */
package app.ui

import com.torvinor.notifynotes.NotesDTO
import io.objectbox.Box
import io.objectbox.BoxStore

/**
 * The ObjectBox store and the notes' box, both assigned by AppData when the app starts.
 */
object DataStore {
    lateinit var boxStore: BoxStore
    lateinit var notesBox: Box<NotesDTO>
}
