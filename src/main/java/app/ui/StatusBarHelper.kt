/*
 * Adjusts an activity's status bar from its constructor alone: all the work runs once in init, and
 * nothing is kept afterwards.
 */
package app.ui

import android.app.Activity
import android.os.Build
import android.view.View

/**
 * With darkIcons, the status bar's icons turn dark (API 23+); a view given is padded down by the
 * status bar's height so it is not drawn under the bar.
 */
class StatusBarHelper(activity: Activity, darkIcons: Boolean, view: View?) {
    init {
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            // ORing the flag in keeps any visibility flags already set on the decor view.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        if (view != null) {
            val resources = activity.resources
            // The height comes from the platform's own dimen; if it is not found, id is 0 and the
            // padding stays unchanged.
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            val height = if (id > 0) resources.getDimensionPixelSize(id) else 0
            view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
        }
    }
}
