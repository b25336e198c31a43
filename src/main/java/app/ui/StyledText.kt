/*
 * A mutable holder that pairs a text with span objects of any type.
 */
package app.ui

/**
 * A piece of text and the spans to set over the whole of it.
 */
class StyledText(var text: String) {
    val styles = mutableListOf<Any>()
}
