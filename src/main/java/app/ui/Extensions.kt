/*
 * Two small helpers: an EditText's content with whitespace trimmed, and a short toast from any
 * Context.
 */
package app.ui

import android.content.Context
import android.widget.EditText
import android.widget.Toast

fun EditText.getTrimmedText(): String = text.toString().trim()

fun Context.showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
