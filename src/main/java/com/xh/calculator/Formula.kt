package com.xh.calculator

import com.tencent.matrix.trace.core.AppMethodBeat
import java.io.Serializable

/**
 * Serializable, so it can be passed in a Bundle or Intent; holds one calculation.
 */
class Formula : Serializable{

    val serialVersionUID = -1L

    /**
     * 算式
     */
    var formula: String = ""
        set(formula) {
            AppMethodBeat.i(43)
            field = formula
            AppMethodBeat.o(43)
        }

    /**
     * 结果
     */
    var result: String = ""
        set(result) {
            AppMethodBeat.i(47)
            field = result
            AppMethodBeat.o(47)
        }

    /**
     * The text is formula and result joined by a colon. For example, formula "1+2" and result "3"
     * give "1+2:3".
     */
    override fun toString(): String {
        AppMethodBeat.i(50)
        val s = "$formula:$result"
        AppMethodBeat.o(50)
        return s
    }

}
