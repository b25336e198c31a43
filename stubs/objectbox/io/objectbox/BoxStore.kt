/*
 * Stand-in for ObjectBox where no ObjectBox native library can be had: none is served for arm64
 * Linux. The pom's objectbox-stand-in profile builds stubs/objectbox there in place of ObjectBox
 * and its processor. Only the members that the app and its tests call. A store keeps its objects
 * in memory, by directory, while the JVM runs, so a store that is closed and built again on the
 * same directory, as at an app restart, finds them.
 */
package io.objectbox

import android.content.Context
import io.objectbox.annotation.Id
import io.objectbox.query.QueryBuilder
import java.io.File
import java.util.SortedMap

class BoxStoreBuilder {
    private lateinit var directory: File

    fun androidContext(context: Any): BoxStoreBuilder {
        directory = File((context as Context).filesDir, "objectbox/objectbox")
        return this
    }

    /**
     * Builds a store even while another store on the same directory is still open, which ObjectBox
     * refuses.
     */
    fun build() = BoxStore(directory)
}

class BoxStore internal constructor(private val directory: File) {
    var isClosed = false
        private set

    fun <T> boxFor(entityClass: Class<T>): Box<T> = synchronized(tables) {
        Box(this, entityClass, tables.getOrPut("$directory/${entityClass.name}") { Table() })
    }

    /**
     * Closing only sets the flag, and boxes keep working with their objects kept, unlike
     * ObjectBox, where a closed store's boxes throw.
     */
    fun close() {
        isClosed = true
    }

    internal class Table {
        val rows: SortedMap<Long, Any> = sortedMapOf()
        var lastId = 0L
    }

    private companion object {
        val tables = mutableMapOf<String, Table>()
    }
}

class Box<T> internal constructor(val store: BoxStore, entityClass: Class<T>, private val table: BoxStore.Table) {
    private val idField = entityClass.declaredFields.first { it.isAnnotationPresent(Id::class.java) }
        .apply { isAccessible = true }

    /** Stores the entity; a new one (id 0) gets the next id. Returns the id. */
    fun put(entity: T): Long = synchronized(table) {
        var id = idField.getLong(entity)
        if (id == 0L) {
            id = ++table.lastId
            idField.setLong(entity, id)
        }
        table.rows[id] = entity
        id
    }

    fun remove(entity: T): Boolean = synchronized(table) { table.rows.remove(idField.getLong(entity)) != null }

    fun count(): Long = synchronized(table) { table.rows.size.toLong() }

    @Suppress("UNCHECKED_CAST")
    val all: List<T>
        get() = synchronized(table) { table.rows.values.map { it as T } }

    fun query() = QueryBuilder(this)
}
