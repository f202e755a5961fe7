/*
 * Drives MainActivity's keypad by key labels and checks the expression, the live result, the
 * history rows, icons and toasts. Each test starts as user 1001 with storage granted and no server
 * answering. The cases pin what each key writes after a number, an operator or a bracket, and at
 * the cursor.
 */
package com.xh.calculator

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: Activity

    @Before
    fun start() {
        Platform.signIn()
        Platform.grantStorage()
        Platform.serve(null)
        activity = Platform.launch()
    }

    private fun typed(keys: String, expression: String) {
        Platform.keys(activity, keys)
        assertEquals(keys, expression, Platform.text(activity, R.id.etInfix))
    }

    private fun clear() = Platform.tap(activity, "C")

    private fun icon(id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun typingShowsTheLiveResult() {
        typed("7 × () 2 + 3 ()", "7×(2+3)")
        assertEquals("35", Platform.text(activity, R.id.tvResult))
        Platform.tap(activity, "÷")
        // An expression ending in an operator has no live result, so the result line empties.
        assertEquals("", Platform.text(activity, R.id.tvResult))
    }

    @Test
    fun equalAddsAHistoryRowKeptPerUser() {
        typed("1 + 2 × () 3", "1+2×(3")
        // = closes the open bracket in the saved row and replaces the expression with the result.
        // Rows are kept per user id and survive a relaunch.
        typed("=", "7")
        assertEquals(listOf("1+2×(3)=7"), Platform.history(activity))
        typed("+ 1", "7+1")
        activity = Platform.launch()
        assertEquals(listOf("1+2×(3)=7"), Platform.history(activity))
        Platform.signIn(id = 2002)
        activity = Platform.launch()
        assertEquals(emptyList<String>(), Platform.history(activity))
    }

    @Test
    fun invalidEqualShowsAToastAndKeepsTheExpression() {
        typed("1 ÷ 0 =", "1÷0")
        assertEquals("分母不能为零", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), Platform.history(activity))
    }

    @Test
    fun tappingAHistoryRowInsertsItsResult() {
        typed("1 . 5 + 1 =", "2.5")
        typed("+", "2.5+")
        val row = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvHistory).getChildAt(0)
        // The second click comes straight after the first and is dropped. After a second on the
        // looper clock, a click gets through, but a number right after a number is refused with a
        // toast.
        row.performClick()
        row.performClick()
        assertEquals("2.5+2.5", Platform.text(activity, R.id.etInfix))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        row.performClick()
        assertEquals("2.5+2.5", Platform.text(activity, R.id.etInfix))
        assertEquals("无效输入", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clearDeleteAndClearHistory() {
        val prefs = Platform.app.getSharedPreferences("计算器", 0)
        prefs.edit().putString("historys_2002", "1+1:2").commit()
        typed("2 + sin", "2+sin(")
        typed("⌫", "2+")
        // ⌫ removes a function name together with its bracket. The next ⌫ removes the +, so the 3
        // joins the 2.
        typed("⌫ 3 =", "23")
        clear()
        assertEquals("", Platform.text(activity, R.id.etInfix))
        Platform.tap(activity, "清除历史")
        assertEquals(emptyList<String>(), Platform.history(activity))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.clear).visibility)
        // Clearing history removes only the signed-in user's key, and user 2002's rows stay.
        assertEquals(setOf("historys_2002"), prefs.all.keys)
    }

    @Test
    fun radDegAndSecondSet() {
        typed("sin 3 0", "sin(30")
        // Radians are the starting mode. The rad key toggles to degrees and back and recomputes
        // the live result.
        assertEquals("-0.988031624092862", Platform.text(activity, R.id.tvResult))
        Platform.tap(activity, "rad")
        assertEquals(R.mipmap.ic_deg, icon(R.id.ivRad))
        assertEquals("0.5", Platform.text(activity, R.id.tvResult))
        Platform.tap(activity, "rad")
        assertEquals(R.mipmap.ic_rad, icon(R.id.ivRad))
        clear()
        Platform.tap(activity, "2nd")
        assertEquals(R.mipmap.ic_1st, icon(R.id.ivSwitch))
        assertEquals(R.mipmap.ic_asin, icon(R.id.tvSin))
        assertEquals(R.mipmap.ic_factorial, icon(R.id.tvE))
        // In second mode, √ gives cbrt(, sin gives asin(, |x| gives ×2^( after a number, ln gives
        // sinh( and e gives !. A + typed right after 2^( is dropped.
        typed("√ 8 () + sin 1 () + 3 |x| + ln", "cbrt(8)+asin(1)+3×2^(sinh(")
        typed("⌫ 1 () + 3 e", "cbrt(8)+asin(1)+3×2^(1)+3!")
        // 2 + 1.570796326794897 + 3×2^1 + 3! = 15.570796326794897.
        assertEquals("15.570796326794897", Platform.text(activity, R.id.tvResult))
        Platform.tap(activity, "2nd")
        assertEquals(R.mipmap.ic_sin, icon(R.id.tvSin))
        typed("+ sin", "cbrt(8)+asin(1)+3×2^(1)+3!+sin(")
    }

    @Test
    fun longPressOnClearShowsTheVersion() {
        activity.findViewById<View>(R.id.ivClear).performLongClick()
        assertEquals("V1.0.19.20260115", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun operatorsAndBrackets() {
        // A leading + is ignored, and an operator after an operator replaces it. () after an
        // operator opens a bracket.
        typed("+ 2 + × ()", "2×(")
        typed("+ () 1 ()", "2×((1)")
        // () first closes the open bracket, and after a closing bracket it writes ×(.
        typed("() () 3", "2×((1))×(3")
        clear()
        typed("2 sin", "2×sin(")
        clear()
        typed("2 π 2 % ()", "2×π×2%×(")
        clear()
        typed("() 1 + 3 2nd e () × 2", "(1+3!)×2")
        clear()
        typed("5 0 % + 1", "50%+1")
        assertEquals("1.5", Platform.text(activity, R.id.tvResult))
    }

    @Test
    fun pointAndNegate() {
        // A leading point gets a 0, and a second point in the same number is ignored.
        typed(". 5 . 1", "0.51")
        typed("+ () .", "0.51+(0.")
        clear()
        typed("3 + 5 ±", "3+(-5)")
        assertEquals("-2", Platform.text(activity, R.id.tvResult))
        activity.findViewById<EditText>(R.id.etInfix).setSelection(4)
        // With the cursor inside (-5), ± takes the sign off again. After =, ± wraps the result.
        typed("±", "3+5")
        typed("=", "8")
        typed("±", "(-8)")
    }

    @Test
    fun functionKeysAfterAnOperandOrAnOperator() {
        typed("2 + eˣ", "2+e^(")
        clear()
        typed("2 eˣ", "2×e^(")
        clear()
        // x² writes ^(2), xʸ writes ^( and 1/x writes 1÷, each straight after the operand.
        typed("2 x² xʸ 1/x", "2^(2)^(1÷")
        clear()
        typed("3 + 4", "3+4")
        activity.findViewById<EditText>(R.id.etInfix).setSelection(1)
        // Keys insert at the cursor, here just after the 3: 3!+4 = 6+4 = 10.
        typed("2nd e", "3!+4")
        assertEquals("10", Platform.text(activity, R.id.tvResult))
        clear()
        // 2nd is still on, so e gives n!.
        typed("3 e 2nd sin 3 0", "3!×sin(30")
    }
}
