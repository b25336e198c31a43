// Part of the ObjectBox stand-in (see io/objectbox/BoxStore.kt), in place of the class that
// ObjectBox's processor generates.
package com.torvinor.notifynotes

import io.objectbox.BoxStoreBuilder

object MyObjectBox {
    fun builder() = BoxStoreBuilder()
}
