/*
 * Turns an input method into the list of its enabled subtypes by asking the system
 * InputMethodManager.
 */
package com.startapp.sdk.datacollector.inputlangs

import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.InputMethodSubtype

internal class InputMethodSubtypeLister(
    private val systemService: InputMethodManager
) : (InputMethodInfo) -> List<InputMethodSubtype> {

    override fun invoke(
        inputMethod: InputMethodInfo
    ): List<InputMethodSubtype> =
        systemService.getEnabledInputMethodSubtypeList(inputMethod, true)

}
