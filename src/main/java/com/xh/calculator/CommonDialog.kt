/*
 * Shows a dialog that cannot be cancelled, using the dialog_subscribe layout filled with the given
 * title and message. The only way to close it is the confirm button, which first calls onConfirm
 * on the callback; onCancel is never called here.
 */
package com.xh.calculator

import android.app.AlertDialog
import android.content.Context
import android.widget.TextView

/**
 * 名称：CommonDialog<br></br>
 */
object CommonDialog {

    fun showDeleteStyleDialog(context: Context, title: String, message: String,
                              callback: DialogCallback) {
        val builder = AlertDialog.Builder(context, R.style.TransparentDialog)
        builder.setCancelable(false)
        // The custom layout is set after show and replaces the dialog's content, so the
        // findViewById lookups must come after it.
        val dialog = builder.show()
        dialog.setContentView(R.layout.dialog_subscribe)
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        val tvMessage = dialog.findViewById<TextView>(R.id.tv_message)
        val tvConfirm = dialog.findViewById<TextView>(R.id.tv_confirm)
        tvTitle.text = title
        tvMessage.text = message
        tvConfirm.setOnClickListener {
            callback.onConfirm()
            dialog.dismiss()
        }
    }
}
