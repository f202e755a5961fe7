/*
 * Serializable pair of an expression and its result; toString gives formula:result, for example
 * "1+2:3".
 */
package com.xh.calculator

import java.io.Serializable

class Formula : Serializable{

    val serialVersionUID = -1L

    /**
     * 算式
     */
    var formula: String = ""

    /**
     * 结果
     */
    var result: String = ""

    override fun toString(): String {
        return "$formula:$result"
    }

}
