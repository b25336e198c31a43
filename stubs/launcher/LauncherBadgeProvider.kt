package launcher

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle

/**
 * Stand-in for the launcher's badge provider (content://com.huawei.android.launcher.settings/badge/),
 * which these machines lack. Built for the tests and the start runner only: "change_badge" keeps
 * the last "badgenumber" that it was given.
 */
open class LauncherBadgeProvider : ContentProvider() {

    companion object {
        const val AUTHORITY = "com.huawei.android.launcher.settings"
        var badgeNumber: Int? = null
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method == "change_badge" && extras != null) badgeNumber = extras.getInt("badgenumber")
        return null
    }

    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
