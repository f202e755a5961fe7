/*
 * Shows a non-cancelable permission dialog with a custom layout and fills in its four texts. Each
 * button dismisses the dialog and then calls exactly one DialogCallback method.
 */
package com.xh.dict.common

import android.app.AlertDialog
import android.content.Context
import android.widget.TextView
import com.xh.calculator.R

/**
 * 权限提示的自定义dialog
 */
fun showPermission(
    context: Context?,
    titleText: String?,
    contentText: String?,
    negativeText: String?,
    positiveText: String?,
    callback: DialogCallback
) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.TransparentDialog)
    builder.setCancelable(false) //点击dialog外侧不消失

    val dialog = builder.show()

    // The content view is set after show(), because the dialog's window exists only then. The
    // findViewById lookups below depend on this layout already being in place.
    dialog.setContentView(R.layout.dialog_permission)

    val title = dialog.findViewById<TextView>(com.xh.view.R.id.title)
    val content = dialog.findViewById<TextView>(com.xh.view.R.id.content)
    val cancel = dialog.findViewById<TextView>(R.id.cancel)
    val submit = dialog.findViewById<TextView>(R.id.submit)

    title.text = titleText
    content.text = contentText
    cancel.text = negativeText
    submit.text = positiveText

    cancel.setOnClickListener {
        // The dialog is dismissed before the callback, so a callback that opens another dialog
        // does not stack on this one.
        dialog.dismiss()
        callback.onCancel()
    }

    submit.setOnClickListener {
        dialog.dismiss()
        callback.onConfirm()
    }

}
