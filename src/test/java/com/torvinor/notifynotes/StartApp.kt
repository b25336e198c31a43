/*
 * Runs the app under Robolectric as a user would: it opens the launcher's entry activity, adds
 * each note from the notes system property, restarts the app, and prints the shade each time, then
 * the badge number.
 */
package com.torvinor.notifynotes

import android.app.Notification
import launcher.LauncherBadgeProvider
import org.junit.Test
import org.robolectric.Robolectric

/**
 * Runs the app under Robolectric, its host here, as a person would; it tests nothing.
 * mvn -q test -Dtest=StartApp -Dnotes="milk;bread"
 */
class StartApp : AppTest() {

    @Test
    fun run() {
        Robolectric.setupContentProvider(LauncherBadgeProvider::class.java, LauncherBadgeProvider.AUTHORITY)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launch activity comes from the manifest and must be MainActivity or a subclass,
        // otherwise asSubclass throws ClassCastException.
        val screen = Class.forName(launch.component!!.className).asSubclass(MainActivity::class.java)
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        // Notes are split on semicolons and blank entries are dropped, so an unset property adds
        // no notes.
        System.getProperty("notes", "").split(';').filter { it.isNotBlank() }.forEach { activity.addNote(it) }
        printShade("After adding")
        restart()
        printShade("After a restart")
        println("Badge number given to the launcher: ${LauncherBadgeProvider.badgeNumber}")
    }

    private fun printShade(title: String) {
        println("$title, the notifications shown:")
        for (shown in manager.activeNotifications) {
            val notification = shown.notification
            // Only the group summary has no text, so a null text is what marks it.
            val text = notification.extras.getCharSequence(Notification.EXTRA_TEXT) ?: "(group summary)"
            val actions = notification.actions?.joinToString { it.title } ?: "none"
            println("  id ${shown.id}: $text; actions: $actions")
        }
    }
}
