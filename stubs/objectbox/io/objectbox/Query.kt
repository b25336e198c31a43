// Part of the ObjectBox stand-in, see BoxStore.kt.
package io.objectbox.query

import io.objectbox.Box

class QueryBuilder<T> internal constructor(private val box: Box<T>) {
    fun build() = Query(box)
}

/** A query with no conditions: it finds every object of its box, in id order. */
class Query<T> internal constructor(private val box: Box<T>) {
    fun find(): List<T> = box.all
}
