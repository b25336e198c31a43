// Part of the ObjectBox stand-in, see BoxStore.kt.
package io.objectbox.annotation

@Target(AnnotationTarget.CLASS)
annotation class Entity

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Id
