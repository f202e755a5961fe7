/*
 * Callers must implement onConfirm; onCancel does nothing by default.
 */
package com.xh.calculator

/**
 * 名称：DialogCallback<br></br>
 */
abstract class DialogCallback {

    abstract fun onConfirm()

    open fun onCancel() {

    }
}
