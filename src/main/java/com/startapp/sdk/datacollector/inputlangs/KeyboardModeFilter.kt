/*
 * Keeps only subtypes whose mode is exactly "keyboard"; a null mode fails the comparison.
 */
package com.startapp.sdk.datacollector.inputlangs

import android.view.inputmethod.InputMethodSubtype

internal object KeyboardModeFilter : (InputMethodSubtype) -> Boolean {
    override fun invoke(
        inputSubtype: InputMethodSubtype
    ): Boolean = "keyboard" == inputSubtype.mode
}
