/*
 * Maps one input method subtype to its language tag string, delegating all work to
 * InputSubtypeMapper.
 */
package com.startapp.sdk.datacollector.inputlangs

import android.view.inputmethod.InputMethodSubtype

import com.startapp.sdk.internal.InputSubtypeMapper

internal object InputSubtypeMapping : (InputMethodSubtype) -> String {
    override fun invoke(
        inputSubtype: InputMethodSubtype
    ): String = InputSubtypeMapper.getLanguageTag(inputSubtype)
}
