/*
 * ObjectBox entity holding one note's text, its notification id and a UTC creation timestamp.
 */
package com.torvinor.notifynotes

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Entity
data class NotesDTO(
    @Id
    var oid: Long = 0,
    var id: String = "",
    var title: String = "",
    var notifyId: Int = 0,
    // Creation time as a UTC timestamp
    val create_time: String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
        /**
         * Formatting runs once per construction, with a literal Z after milliseconds.
         */
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(Date()),
)
