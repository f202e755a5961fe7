/*
 * Checks CalcHelper.calc on infix text as the keypad writes it, in radians unless a case passes
 * false. ok() needs the success state and returns the result text, and fails() needs the exact
 * failure state and message.
 */
package com.xh.calculator

import org.junit.Assert.assertEquals
import org.junit.Test

class CalcHelperTest {
    /**
     * calc answers with an array holding the state first and the result text second. The infix is
     * the assertion message, so a failing case names itself.
     */
    private fun ok(infix: String, isRad: Boolean = true) = CalcHelper.calc(infix, isRad).let {
        assertEquals(infix, CalcHelper.STATE_SUCCESS, it[0]); it[1]
    }

    private fun fails(infix: String, message: String) =
        assertEquals(infix, listOf(CalcHelper.STATE_FAILURE, message), CalcHelper.calc(infix).toList())

    @Test
    fun precedenceAndBrackets() {
        assertEquals("14", ok("2+3×4"))
        assertEquals("20", ok("(2+3)×4"))
        assertEquals("3", ok("8-3-2"))
        assertEquals("3.5", ok("7÷2"))
        assertEquals("12", ok("2×(3+(4-1))"))
        // An unclosed bracket is accepted and closed at the end: 3×(2+1) = 9.
        assertEquals("9", ok("3×(2+1"))
        // An underscore marks a negative number: _5+3 is -5+3 = -2.
        assertEquals("-2", ok("_5+3"))
        assertEquals("8", ok("2^(3)"))
    }

    @Test
    fun functionsInBothAngleModes() {
        // With isRad true, 30 is taken in radians, so sin(30) ≈ -0.988. With false it is degrees,
        // and sin 30° = 0.5.
        assertEquals("-0.988031624092862", ok("sin(30)"))
        assertEquals("0.5", ok("sin(30)", false))
        assertEquals("1.570796326794897", ok("asin(1)"))
        assertEquals("90", ok("asin(1)", false))
        assertEquals("4", ok("√(16)"))
        assertEquals("3", ok("cbrt(27)"))
        assertEquals("3", ok("lg(1000)"))
        assertEquals("1", ok("ln(e)"))
        assertEquals("5", ok("abs(_5)"))
        assertEquals("0", ok("tanh(0)"))
    }

    @Test
    fun constantsPercentAndFactorial() {
        assertEquals(ok("2×π"), ok("2π"))
        assertEquals(ok("π×e"), ok("πe"))
        assertEquals("-6.283185307179586", ok("2×_π"))
        assertEquals("0.5", ok("50%"))
        assertEquals("6.5", ok("3!+50%"))
        assertEquals("120", ok("5!"))
    }

    @Test
    fun failures() {
        fails("1÷0", "分母不能为零")
        fails("√(_4)", "负数没有平方根")
        fails("(_3)!", "负数没有阶乘")
        fails("2.5!", "格式错误")
        fails("21!", "超出计算范围")
        fails("10^(18)", "超出计算范围")
        fails("ln(_1)", "格式错误")
        // An operator with no operand on one side fails with an empty message.
        fails("2+", "")
        fails("×3", "")
    }
}
