/*
 * Lets a dialog's caller handle the confirm and cancel actions.
 */
package com.xh.dict.common

interface DialogCallback {
    fun onConfirm()

    fun onCancel()
}
