/*
 * Passes a string only when it has at least one character.
 */
package com.startapp.sdk.datacollector.inputlangs

internal object NonEmptyStringFilter : (String) -> Boolean {
    override fun invoke(value: String): Boolean = value.isNotEmpty()
}
