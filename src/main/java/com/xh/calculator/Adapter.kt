/*
 * Shows a RecyclerView list of strings stored as "formula:result". Each row splits its string into
 * a Formula, shows the expression and "=result", and hands that Formula to the optional listener
 * when tapped.
 */
package com.xh.calculator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class Adapter(private val listener: IClick<Formula>?) : RecyclerView.Adapter<Adapter.Holder>() {

    private var dataList = ArrayList<String>()

    /**
     * 设置数据集
     */
    fun setData(data: ArrayList<String>) {
        // The caller's list is kept by reference, so later changes to it appear only after another
        // call here or a notify.
        dataList = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_formula, parent, false)
        return Holder(view, listener)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = dataList[position]
        holder.setData(data)
    }

    class Holder(private val view: View, private val listener: IClick<Formula>?) : RecyclerView.ViewHolder(view) {

        private val formula = view.findViewById<TextView>(R.id.formula)
        private val result = view.findViewById<TextView>(R.id.result)

        fun setData(data: String) {
            val formula = toFormula(data)
            this.formula.text = formula.formula
            result.text = String.format("=%s", formula.result)
            // The listener is set again on every bind, so a recycled row reports the Formula of
            // its current string. Taps that OnClickHelper flags as fast double clicks are dropped.
            view.setOnClickListener {
                if (OnClickHelper.isFastDoubleClick()) return@setOnClickListener
                listener?.click(formula)
            }
        }

        /**
         * 转为Formula
         */
        private fun toFormula(text: String): Formula {
            val list = text.split(":")
            val formula = Formula()
            // Only exactly two parts are used. "1+2:3" gives formula "1+2" and result "3", while a
            // string with no colon or several colons keeps the Formula's defaults.
            if (list.isNotEmpty() && 2 == list.size) {
                formula.formula = list[0]
                formula.result = list[1]
            }
            return formula
        }
    }
}
