/*
 * Drives a scientific calculator screen: each key handler edits an internal infix string at the
 * text field's cursor, then updateInfo redraws the field and shows a live result from
 * CalcHelper.calc. The internal string writes unary minus as '_' and the display maps it back to
 * '-', so both strings have the same positions and the field's selectionStart can index the
 * internal string directly. Pressing equals stores the tidied formula and its result as a history
 * entry. Entries are saved per user in SharedPreferences as one '&'-joined string and shown in a
 * RecyclerView, and tapping a row inserts that past result back at the cursor. Nearly every
 * handler calls focus first, so a displayed result is turned back into editable text before the
 * cursor is read.
 */
package com.xh.calculator

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.dict.common.IPermissionCallBack
import com.xh.dict.common.PermissionHeleper
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.util.XhPermissionUtil

class MainActivity : AppCompatActivity(), IClick<Formula>, ControlServerUtil.OnControlCallback {
    /**
     * Expression being edited, with '_' for a negative sign; it is the source of truth and etInfix
     * only shows a copy of it.
     */
    private var mInfix: StringBuilder
    /**
     * Angle mode handed to CalcHelper.calc; true at start and flipped by onClickRad.
     */
    private var isRad: Boolean

    /**
     * True selects the first set of function keys (√, sin, cos, ...) and false the alternate set
     * (cbrt, asin, ...); onClickSwitch flips it and the key handlers read it at click time.
     */
    private var is2nd: Boolean

    private var etInfix: EditText? = null
    private var tvResult: TextView? = null

    private var tvSqrt: ImageView? = null

    private var tvSin: ImageView? = null
    private var tvCos: ImageView? = null
    private var tvTan: ImageView? = null

    private var tvLn: ImageView? = null
    private var tvLog: ImageView? = null
    private var tvReciprocal: ImageView? = null

    private var tvEx: ImageView? = null
    private var tvX2: ImageView? = null
    private var tvXy: ImageView? = null

    private var tvAbs: ImageView? = null
    private var tvPi: ImageView? = null
    private var tvE: ImageView? = null

    private var clear: TextView? = null
    private var rvHistory: RecyclerView? = null

    private var sp: SharedPreferences? = null
    private lateinit var tName: String
    /**
     * History entries, each a Formula's string form, oldest first; updateHistory scrolls to the
     * last one.
     */
    private var list: ArrayList<String>
    private val adapter: Adapter
    /**
     * Set by equal while a result is on display; focus clears it after restoring the editable
     * expression.
     */
    private var hasEqual = false
    private var historyLoaded = false

    init {
        mInfix = StringBuilder("")
        isRad = true
        is2nd = true
        list = ArrayList()
        adapter = Adapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Passes this activity as the callback for onControlWithExit, onControlWithSure and
        // showControlTipsDialog below.
        ControlServerUtil.checkedEnterToApp(this, this)

        etInfix = findViewById(R.id.etInfix)
        tvResult = findViewById(R.id.tvResult)
        tvSqrt = findViewById(R.id.tvSqrt)
        tvSin = findViewById(R.id.tvSin)
        tvCos = findViewById(R.id.tvCos)
        tvTan = findViewById(R.id.tvTan)
        tvLn = findViewById(R.id.tvLn)
        tvLog = findViewById(R.id.tvLog)
        tvReciprocal = findViewById(R.id.tvReciprocal)
        tvEx = findViewById(R.id.tvEx)
        tvX2 = findViewById(R.id.tvX2)
        tvXy = findViewById(R.id.tvXy)
        tvAbs = findViewById(R.id.tvAbs)
        tvPi = findViewById(R.id.tvPi)
        tvE = findViewById(R.id.tvE)
        clear = findViewById(R.id.clear)
        rvHistory = findViewById(R.id.rvHistory)

        sp = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
        // The key carries the user id, so each user's history is stored under its own entry in the
        // same preferences file.
        tName = getString(R.string.historys) + "_" + XhBaseApplication.getXHUserId()
        rvHistory?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }

        // A touch on a displayed result first restores the expression; on release the cursor is
        // shown if there is text and the field takes focus.
        etInfix?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                //down
                if (hasEqual) {
                    focus()
                }
            } else if (event.action == MotionEvent.ACTION_UP) {
                //up
                val str = etInfix?.text?.toString()
                if (!str.isNullOrBlank()) {
                    etInfix?.isCursorVisible = true
                }
                etInfix?.requestFocus()
            }
            super.onTouchEvent(event)
        }

        // A long press on the clear icon only shows a fixed label in a toast and consumes the
        // event.
        findViewById<View>(R.id.ivClear)?.setOnLongClickListener {
            Toast.makeText(this, "V1.0.19.20260115", Toast.LENGTH_SHORT).show()
            true
        }

        // Without read-storage permission, history loading waits for the grant callback; until
        // then initData does not run and historyLoaded stays false.
        if (!XhPermissionUtil.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionHeleper.checkFilePermission(this, object : IPermissionCallBack {
                override fun onGranted() {
                    initData()
                }
            })
            return
        }
        initData()
    }

    private fun initData() {
        historyLoaded = true
        val history = sp?.getString(tName, "") ?: ""
        // A stored value replaces the in-memory list by splitting on '&', the same separator
        // onClickEqual joins with; an empty value leaves the list as it is.
        if ("" != history) {
            list = ArrayList(history.split("&"))
        }
        updateHistory()
    }

    /**
     * Hides the clear-history control when there are no entries and otherwise scrolls to the
     * newest one at the end of the list.
     */
    private fun updateHistory() {
        adapter.setData(list)
        if (list.size == 0) {
            clear?.visibility = View.INVISIBLE
        } else {
            clear?.visibility = View.VISIBLE
            rvHistory?.scrollToPosition(list.size - 1)
        }
    }

    fun onClickEqual(view: View) {
        val trim = mInfix.toString().trim()
        if (trim.isNotEmpty()) {
            // The result is computed from the expression as typed, before the cleanup below, and
            // an invalid expression returns here with a toast, so nothing is added to history.
            val result = calc(true) ?: return

            // This cleanup only shapes the formula text kept in history: a trailing '.' or
            // operator is dropped, and one ')' is appended per unmatched '(', so "2×((3+4" becomes
            // "2×((3+4))".
            val lastChar = mInfix.last()
            if (lastChar == '.' || lastChar.isOperators()) {
                mInfix.deleteCharAt(mInfix.lastIndex)
            }

            val left = mInfix.count('(')
            val right = mInfix.count(')')
            if (left > right) {
                val len = left - right
                for (i in 0 until len) {
                    mInfix.append(")")
                }
            }

            val t = Formula()
            // History shows '-' rather than '_' for negatives.
            t.formula = replace(mInfix.toString())
            t.result = result
            list.add(t.toString())
            // Saved only once initData has loaded the stored history, so a list without it never
            // overwrites it.
            if (historyLoaded) sp?.edit()?.putString(tName, TextUtils.join("&", list))?.apply()
            updateHistory()

            // Must run after the history entry is built, since equal replaces mInfix with the
            // result.
            equal(result)
        }
    }

    /**
     * Shows the result in the highlight color with the cursor hidden, and makes the result the new
     * expression so further keys continue from it: commas are dropped and '-' becomes '_', so
     * "-1,234" turns into "_1234".
     */
    private fun equal(result: String) {
        etInfix?.setText(result)
        etInfix?.setTextColor(Color.parseColor("#F07E50"))
        mInfix.clear()
        mInfix.append(result.replace("-", "_").replace(",", ""))
        tvResult?.text = ""
        etInfix?.setSelection(result.length)
        etInfix?.isCursorVisible = false
        hasEqual = true
    }

    /**
     * After equals, etInfix holds the formatted result while mInfix holds its stripped form, so
     * their positions can differ; rewriting the field from mInfix here makes selectionStart match
     * mInfix again before handlers use it. When no result is shown, an expression containing 'E'
     * only brings up a toast asking for new input.
     */
    private fun focus() {
        if (hasEqual) {
            hasEqual = false
            etInfix?.setText(replace(mInfix.toString()))
            etInfix?.setTextColor(Color.parseColor("#132A43"))
            etInfix?.setSelection(etInfix?.text?.length ?: 0)
        } else {
            if(mInfix.contains("E")) {
                toast("请重新输入")
            }
        }
    }

    /**
     * Inserts a function token such as "sin(" at the cursor; when the character before it ends an
     * operand, a '×' goes first, so "2" followed by sin gives "2×sin(". A missing or out-of-range
     * cursor appends at the end instead.
     */
    private fun onHandlerFunction(str: String) {
        focus()
        val pos = etInfix?.selectionStart ?: -1
        if (mInfix.isEmpty() || pos < 0 || pos > mInfix.length) {
            mInfix.append(str)
            updateInfo()
            return
        }

        if (pos - 1 > -1 && isSpecifyChar(mInfix[pos - 1])) {
            mInfix.insert(pos, "×$str")
        } else {
            mInfix.insert(pos, str)
        }
        updateInfo()
    }

    fun onClearHistory(view: View) {
        // Only this user's entry goes; other users' histories in this file stay.
        sp?.edit()?.remove(tName)?.apply()
        list.clear()
        updateHistory()
    }

    /**
     * Removes the character before the cursor, then keeps removing backwards while the character
     * before the new position fails every listed check, so a multi-letter token can go in one
     * press; it stops at the start of the string. With no cursor (-1) nothing is removed.
     */
    fun onClickDel(view: View) {
        focus()
        if (mInfix.isEmpty()) return
        var pos = etInfix?.selectionStart ?: -1
        while (true) {
            pos -= 1
            if (pos < 0) {
                break
            } else {
                mInfix.deleteCharAt(pos)
            }

            if (pos - 1 < 0) {
                break
            } else {
                val c = mInfix[pos - 1]
                if (c.isConst() || c.isDigital() || c.isBrackets() || c == '%' || c == '.' || c == '!' || c.isOperators()) {
                    break
                }
            }
        }
        updateInfo()
    }

    fun onClickClear(view: View) {
        mInfix.clear()
        updateInfo()
    }

    /**
     * Flips the angle mode and swaps the key icon; updateInfo then recomputes the live result
     * under the new mode.
     */
    fun onClickRad(view: View) {
        focus()
        if (isRad) {
            isRad = false
            (view as? ImageView)?.setImageResource(R.mipmap.ic_deg)
        } else {
            isRad = true
            (view as? ImageView)?.setImageResource(R.mipmap.ic_rad)
        }
        updateInfo()
    }

    /**
     * Only swaps icons and the flag; the text each key inserts is chosen from is2nd in the
     * handlers below.
     */
    fun onClickSwitch(view: View) {
        if (is2nd) {
            is2nd = false
            (view as? ImageView)?.setImageResource(R.mipmap.ic_1st)
            tvSqrt?.setImageResource(R.mipmap.ic_cbrt)
            tvSin?.setImageResource(R.mipmap.ic_asin)
            tvCos?.setImageResource(R.mipmap.ic_acos)
            tvTan?.setImageResource(R.mipmap.ic_atan)
            tvLn?.setImageResource(R.mipmap.ic_sinh)
            tvLog?.setImageResource(R.mipmap.ic_cosh)
            tvReciprocal?.setImageResource(R.mipmap.ic_tanh)
            tvEx?.setImageResource(R.mipmap.ic_asinh)
            tvX2?.setImageResource(R.mipmap.ic_acosh)
            tvXy?.setImageResource(R.mipmap.ic_atanh)

            tvAbs?.setImageResource(R.mipmap.ic_2x)
            tvPi?.setImageResource(R.mipmap.ic_x3)
            tvE?.setImageResource(R.mipmap.ic_factorial)
        } else {
            is2nd = true
            (view as? ImageView)?.setImageResource(R.mipmap.ic_2nd)
            tvSqrt?.setImageResource(R.mipmap.ic_sqrt)
            tvSin?.setImageResource(R.mipmap.ic_sin)
            tvCos?.setImageResource(R.mipmap.ic_cos)
            tvTan?.setImageResource(R.mipmap.ic_tan)
            tvLn?.setImageResource(R.mipmap.ic_ln)
            tvLog?.setImageResource(R.mipmap.ic_lg)
            tvReciprocal?.setImageResource(R.mipmap.ic_reciprocal)
            tvEx?.setImageResource(R.mipmap.ic_ex)
            tvX2?.setImageResource(R.mipmap.ic_x2)
            tvXy?.setImageResource(R.mipmap.ic_xy)

            tvAbs?.setImageResource(R.mipmap.ic_abs)
            tvPi?.setImageResource(R.mipmap.ic_pi)
            tvE?.setImageResource(R.mipmap.ic_e)
        }
    }

    /**
     * After an operand, a bracket closes an unmatched '(' if there is one, and otherwise opens a
     * new one with an implicit '×'. For "2×(3" the counts are 1 and 0, so ')' gives "2×(3)", and a
     * second press, with equal counts, gives "2×(3)×(". After any other character nothing is
     * inserted.
     */
    fun onClickBrackets(view: View) {
        focus()
        if (mInfix.isEmpty()) {
            mInfix.append('(')
        } else {
            val pos = etInfix?.selectionStart ?: -1
            when {
                pos < 1 -> {
                    // A cursor at 0 opens a bracket at the start; a negative cursor appends it at
                    // the end.
                    mInfix.insert(if (pos == 0) 0 else mInfix.length, '(')
                }

                else -> {
                    val prev = mInfix[pos - 1]
                    when {
                        prev.isOperators() || prev.isBracketLeft() -> {
                            mInfix.insert(pos, "(")
                        }

                        isSpecifyChar(prev) -> {
                            if (mInfix.count('(') > mInfix.count(')')) {
                                mInfix.insert(pos, ")")
                            } else {
                                mInfix.insert(pos, "×(")
                            }
                        }
                    }
                }
            }
        }
        updateInfo()
    }

    /**
     * Allowed only directly after ')', a digit or '.'; elsewhere the key does nothing and the
     * display is not refreshed.
     */
    fun onClickPercent(view: View) {
        focus()
        val pos = etInfix?.selectionStart ?: -1
        if (mInfix.isNotEmpty() && pos > 0) {
            val prev = mInfix[pos - 1]
            if (prev.isBracketRight() || prev.isDigital() || prev == '.') {
                mInfix.insert(pos, '%')
                updateInfo()
            }
        }
    }

    fun onClickSqrt(view: View) {
        if (is2nd) {
            onHandlerFunction("√(")
        } else {
            onHandlerFunction("cbrt(")
        }
    }

    fun onClickSin(view: View) {
        if (is2nd) {
            onHandlerFunction("sin(")
        } else {
            onHandlerFunction("asin(")
        }
    }

    fun onClickCos(view: View) {
        if (is2nd) {
            onHandlerFunction("cos(")
        } else {
            onHandlerFunction("acos(")
        }
    }

    fun onClickTan(view: View) {
        if (is2nd) {
            onHandlerFunction("tan(")
        } else {
            onHandlerFunction("atan(")
        }
    }

    fun onClickLn(view: View) {
        if (is2nd) {
            onHandlerFunction("ln(")
        } else {
            onHandlerFunction("sinh(")
        }
    }

    fun onClickLog(view: View) {
        if (is2nd) {
            onHandlerFunction("lg(")
        } else {
            onHandlerFunction("cosh(")
        }
    }

    /**
     * Inserts "1÷" so the next operand becomes a divisor, with '×' first after an operand, so "4"
     * becomes "4×1÷"; the alternate set inserts "tanh(" instead.
     */
    fun onClickReciprocal(view: View) {
        if (is2nd) {
            focus()
            val pos = etInfix?.selectionStart ?: -1
            if (mInfix.isEmpty() || pos < 0) {
                mInfix.append("1÷")
                updateInfo()
                return
            }

            if (pos > 0 && isSpecifyChar(mInfix[pos - 1])) {
                mInfix.insert(pos, "×1÷")
            } else {
                mInfix.insert(pos, "1÷")
            }
            updateInfo()
        } else {
            onHandlerFunction("tanh(")
        }
    }

    /**
     * Opens an exponent of e as "e^(", prefixed by '×' after an operand; the alternate set inserts
     * "asinh(".
     */
    fun onClickEx(view: View) {
        if (is2nd) {
            focus()
            val pos = etInfix?.selectionStart ?: -1
            if (mInfix.isEmpty() || pos < 0) {
                mInfix.append("e^(")
                updateInfo()
                return
            }
            if (pos == 0) {
                mInfix.insert(pos, "e^(")
                updateInfo()
            } else {
                val pre = mInfix[pos - 1]
                if (isSpecifyChar(pre)) {
                    mInfix.insert(pos, "×e^(")
                } else {
                    mInfix.insert(pos, "e^(")
                }
                updateInfo()
            }
        } else {
            onHandlerFunction("asinh(")
        }
    }

    /**
     * Squaring needs an operand right before the cursor; at the start or after an operator the
     * press is ignored. "5" becomes "5^(2)".
     */
    fun onClickX2(view: View) {
        if (is2nd) {
            focus()
            val pos = etInfix?.selectionStart ?: -1
            if (mInfix.isEmpty() || pos <= 0) {
                return
            }

            val prev = mInfix[pos - 1]
            if (isSpecifyChar(prev)) {
                mInfix.insert(pos, "^(2)")
                updateInfo()
            }
        } else {
            onHandlerFunction("acosh(")
        }
    }

    /**
     * Same guard as squaring, but leaves the exponent bracket open for the user to fill.
     */
    fun onClickXy(view: View) {
        if (is2nd) {
            focus()
            val pos = etInfix?.selectionStart ?: -1
            if (mInfix.isEmpty() || pos <= 0) {
                return
            }

            val prev = mInfix[pos - 1]
            if (isSpecifyChar(prev)) {
                mInfix.insert(pos, "^(")
                updateInfo()
            }

        } else {
            onHandlerFunction("atanh(")
        }
    }

    /**
     * In the alternate set this inserts "2^(" with an implicit '×' after an operand; an empty
     * string or missing cursor appends it.
     */
    fun onClickAbs(view: View) {
        if (is2nd) {
            onHandlerFunction("abs(")
        } else {
            focus()
            val pos = etInfix?.selectionStart ?: -1
            if (mInfix.isEmpty() || pos < 0) {
                mInfix.append("2^(")
                updateInfo()
                return
            }
            if (pos > 0 && isSpecifyChar(mInfix[pos - 1])) {
                mInfix.insert(pos, "×2^(")
            } else {
                mInfix.insert(pos, "2^(")
            }
            updateInfo()
        }

    }

    /**
     * Alternate set: cubing, with the same guard as squaring, so "5" becomes "5^(3)".
     */
    fun onClickPi(view: View) {
        if (is2nd) {
            onHandlerConst("π")
        } else {
            focus()
            val pos = etInfix?.selectionStart ?: -1
            if (mInfix.isEmpty() || pos <= 0) {
                return
            }

            val prev = mInfix[pos - 1]
            if (isSpecifyChar(prev)) {
                mInfix.insert(pos, "^(3)")
                updateInfo()
            }
        }

    }

    /**
     * Works like onHandlerFunction but without the upper bound check on the cursor; "2" followed
     * by π gives "2×π".
     */
    private fun onHandlerConst(str: String) {
        focus()
        val pos = etInfix?.selectionStart ?: -1
        if (mInfix.isEmpty() || pos < 0) {
            mInfix.append(str)
            updateInfo()
            return
        }
        if (pos > 0 && isSpecifyChar(mInfix[pos - 1])) {
            mInfix.insert(pos, "×$str")
        } else {
            mInfix.insert(pos, str)
        }
        updateInfo()
    }

    /**
     * Alternate set: appends '!' only directly after an operand.
     */
    fun onClickE(view: View) {
        if (is2nd) {
            onHandlerConst("e")

        } else {
            focus()
            val pos = etInfix?.selectionStart ?: -1
            if (mInfix.isEmpty() || pos < 1) {
                return
            }

            val prev = mInfix[pos - 1]
            if (isSpecifyChar(prev)) {
                mInfix.insert(pos, "!")
                updateInfo()
            }
        }
    }

    /**
     * Characters that can end an operand; a token placed after one gets an implicit '×'.
     */
    private fun isSpecifyChar(value: Char): Boolean {
        return value.isConst() || value == '.' || value == '%' || value == '!' || value.isDigital() || value.isBracketRight()
    }

    /**
     * After an operand the operator is inserted, and after another operator it replaces it, so
     * "3+" then × gives "3×"; after anything else, such as '(', nothing changes. A cursor at 0
     * does nothing, so an expression cannot start with an operator; negatives go through
     * onClickNegate.
     */
    private fun onHandlerOperator(operator: String) {
        focus()
        if (mInfix.isEmpty()) return
        var pos = etInfix?.selectionStart ?: -1
        pos -= 1
        if (pos < 0) {
            return
        }
        val prev = mInfix[pos]
        if (prev.isDigital() || prev.isConst() || prev.isBracketRight() || prev == '!' || prev == '%') {
            mInfix.insert(pos + 1, operator)
        } else if (prev.isOperators()) {
            mInfix.replace(pos, pos + 1, operator)
        }
        updateInfo()
    }

    fun onClickAdd(view: View) {
        onHandlerOperator("+")
    }

    fun onClickSub(view: View) {
        onHandlerOperator("-")
    }

    fun onClickMult(view: View) {
        onHandlerOperator("×")
    }

    fun onClickDivision(view: View) {
        onHandlerOperator("÷")
    }

    /**
     * A digit right after a constant, '%', '!' or ')' gets a '×' in front, so ")" then 5 gives
     * ")×5"; in other positions it is placed as is.
     */
    private fun onHandlerDigital(value: Char) {
        focus()
        val pos = etInfix?.selectionStart ?: -1
        if (mInfix.isEmpty() || pos < 0) {
            mInfix.append(value)
        } else {
            if (pos == 0) {
                mInfix.insert(pos, value)
            } else {
                val pre = mInfix[pos - 1]
                if (pre.isConst() || pre == '%' || pre == '!' || pre.isBracketRight()) {
                    mInfix.insert(pos, "×$value")
                } else {
                    mInfix.insert(pos, value)
                }
            }
        }
        updateInfo()
    }

    fun onClickNum0(view: View) {
        onHandlerDigital('0')
    }

    fun onClickNum1(view: View) {
        onHandlerDigital('1')
    }

    fun onClickNum2(view: View) {
        onHandlerDigital('2')
    }

    fun onClickNum3(view: View) {
        onHandlerDigital('3')
    }

    fun onClickNum4(view: View) {
        onHandlerDigital('4')
    }

    fun onClickNum5(view: View) {
        onHandlerDigital('5')
    }

    fun onClickNum6(view: View) {
        onHandlerDigital('6')
    }

    fun onClickNum7(view: View) {
        onHandlerDigital('7')
    }

    fun onClickNum8(view: View) {
        onHandlerDigital('8')
    }

    fun onClickNum9(view: View) {
        onHandlerDigital('9')
    }

    /**
     * Toggles the sign of the number or constant at or just before the cursor, using '_' and
     * brackets.
     */
    fun onClickNegate(view: View) {
        focus()
        if (mInfix.isEmpty()) {
            return
        }

        val length = mInfix.length
        // A missing or out-of-range cursor is treated as the end of the string.
        var pos = etInfix?.selectionStart ?: length
        if (pos >= length || pos < 0) {
            pos = length
        }

        // The character at the cursor is tested first; otherwise pos moves one left, and nothing
        // happens if neither character is a number or constant.
        if (pos < length && (mInfix[pos].isNumber() || mInfix[pos].isConst()) || --pos > -1 && (mInfix[pos].isNumber() || mInfix[pos].isConst())) {
            var p = pos
            var l = pos

            // Each callback stores the index of a matching character in p or l, returning false
            // for it and true for the first character that is not a number or constant; p and l,
            // starting at pos, are then used as the first and last index of the run.
            mInfix.forEatch(pos, { index, c ->
                if (c.isNumber() || c.isConst()) {
                    p = index
                    false
                } else {
                    true
                }
            }, { index, c ->
                if (c.isNumber() || c.isConst()) {
                    l = index
                    false
                } else {
                    true
                }
            })

            // An inverted range leaves the expression untouched.
            if (p > l) {
                return
            }

            val pPrev = p - 1
            val lNext = l + 1

            val hasLeft = pPrev >= 0 && mInfix[pPrev].isBracketLeft()
            val hasRight = lNext < length && mInfix[lNext].isBracketRight()
            // A leading '_' means the number is already negative: it is removed, along with its
            // brackets when both sides have one, so "(_5)" becomes "5".
            if (mInfix[p] == '_') {
                if (hasLeft && hasRight) {
                    mInfix.deleteCharAt(lNext)
                    mInfix.deleteCharAt(p)
                    mInfix.deleteCharAt(pPrev)
                } else {
                    mInfix.deleteCharAt(p)
                }
            } else {
                // Otherwise '_' is added, and the number is wrapped in "(_...)" unless it already
                // sits between brackets. For "12+5" with the cursor at the end, if '+' does not
                // count as a number, p and l are both 3, no bracket is on either side and the
                // counts are equal, so ')' is inserted at 4 and then "(_" at 3, giving "12+(_5)".
                if (hasLeft && hasRight) {
                    mInfix.insert(p, "_")
                } else {
                    val left = mInfix.count('(')
                    val right = mInfix.count(')')
                    if (hasLeft) {
                        if (left > right) {
                            if (!hasRight && lNext <= length) {
                                mInfix.insert(l + 1, ")")
                            }
                            mInfix.insert(p, "_")
                        } else if (left < right) {
                            mInfix.insert(p, "(_")
                        } else {
                            mInfix.insert(p, "_")
                        }
                    } else {
                        if (!hasRight && left >= right && lNext <= length) {
                            mInfix.insert(lNext, ")")
                        }
                        mInfix.insert(p, "(_")
                    }
                }
            }
            updateInfo()
        }
    }

    /**
     * Adds a decimal point only if the number at the cursor has none: digits up to a '.' after the
     * cursor, or digits after the last '.' before it, block it. After nothing, an operator or '('
     * it writes "0."; after a digit it writes "."; otherwise the string is rebuilt unchanged. For
     * "3.1" with the cursor at the end, the digits "1" follow the last point, so nothing is added.
     */
    fun onClickPoint(view: View) {
        focus()
        if (mInfix.isEmpty()) {
            mInfix.append("0.")
        } else { //起码有一位数
            var pos = etInfix?.selectionStart ?: -1
            if (pos < 0) pos = 0

            val pre = StringBuilder() //之前序列
            pre.append(mInfix.subSequence(0, pos))

            //后半部分序列
            val next = StringBuilder()
            next.append(mInfix.substring(pos))

            var index = next.indexOf(".")
            if (-1 != index) { //后面有.
                val value = next.substring(0, index)
                if (value.isAllDigital()) { //全数字
                    return
                }
            }

            if (pre.endsWith(".")) { //结尾有.
                return
            }

            if (pre.isEmpty() || pre.last().isBracketLeft() || pre.last().isOperators()) {
                pre.append("0.")
            } else {
                index = pre.lastIndexOf(".")
                if (-1 != index) { //非.结尾 有.
                    val value = pre.substring(index + 1)
                    if (value.isAllDigital()) { //全数字
                        return
                    }
                }

                //无. 或者有. 且不为全数字
                if (pre.last().isDigital()) { //结尾是数字
                    pre.append(".")
                }
            }

            mInfix.clear() //更新
            mInfix.append(pre) //更新之前序列
            mInfix.append(next) //更新之后序列
        }
        updateInfo()
    }

    /**
     * Converts the internal negative marker to the '-' shown to the user; lengths stay equal, so
     * cursor indexes carry over.
     */
    private fun replace(value: String): String {
        return value.replace("_", "-")
    }

    /**
     * Redraws the field from mInfix while keeping the cursor at the same distance from the end.
     * Example: "12+3" with the cursor at 2 gives a distance of 2; after "5" is inserted, "125+3"
     * has length 5 and the cursor goes to 3, just after the new digit.
     */
    private fun updateInfo() {
        // Reads the old text and cursor before setText replaces them.
        val length = etInfix?.text?.length ?: 0
        val cursor = etInfix?.selectionStart ?: -1
        val selection: Int = if (etInfix == null || length == 0 || cursor < 0 || cursor > length) {
            0
        } else {
            length - cursor
        }
        val infix = replace(mInfix.toString())
        var isCursorVisible = etInfix?.isCursorVisible ?: true
        etInfix?.setText(infix)
        // Hides the cursor on empty text and shows it again once text returns.
        if (isCursorVisible && infix.isEmpty()) { //当前可见 内容为空
            etInfix?.isCursorVisible = false
        } else if (!isCursorVisible && infix.isNotEmpty()) { //当前不可见 内容不为空
            etInfix?.isCursorVisible = true
        }

        if (etInfix?.isCursorVisible == true) {
            etInfix?.requestFocus()
        }

        var index = infix.length - selection
        if (index < 0) {
            index = 0
        }
        etInfix?.setSelection(index)

        if (null != tvResult) {
            // The live preview passes false, so invalid partial input shows an empty result
            // without a toast.
            val result = calc(false)
            tvResult?.text = result ?: ""
        }
    }

    /**
     * Returns the result string, or null on an exception, an empty result or a failure status from
     * CalcHelper, which gives the status at index 0 and the result at index 1. Only when prompt is
     * set does it toast, and for a failure status it shows CalcHelper's own text.
     */
    private fun calc(prompt: Boolean): String? {
        //计算
        val status: String
        val result: String
        try {
            val ss = CalcHelper.calc(mInfix.toString(), isRad)
            status = ss[0]
            result = ss[1]
        } catch (e: Exception) {
            e.printStackTrace()
            if (prompt) {
                toast("无效输入")
            }
            return null
        }
        return if (result.isEmpty()) {
            if (prompt) {
                toast("无效输入")
            }
            null
        } else if (status == CalcHelper.STATE_FAILURE) { //处理失败状态
            if (prompt) {
                toast(result)
            }
            null
        } else {
            result
        }
    }

    /**
     * Inserts a history result at the cursor: commas are dropped, '-' becomes '_', and the cursor
     * is clamped into the string. A result containing 'E' is refused. A result with a point is
     * also refused where it would join a number that already has one, using the same checks as
     * onClickPoint.
     */
    override fun click(t: Formula) {
        focus()
        val result = t.result.replace(",", "")
        if(result.contains("E")) {
            toast("无效输入")
            return
        }
        var pos = etInfix?.selectionStart ?: -1
        if (pos < 0) {
            pos = 0
        }
        if (pos > mInfix.length) {
            pos = mInfix.length
        }
        val pre = StringBuilder() //之前序列
        pre.append(mInfix.subSequence(0, pos))

        val next = StringBuilder() //之后序列
        next.append(mInfix.substring(pos))
        if (result.contains(".")) {
            var index = next.indexOf(".")
            if (-1 != index) { //后面有.
                val value = next.substring(0, index)
                if (value.isAllDigital()) { //全数字
                    toast("无效输入")
                    return
                }
            }

            if (pre.endsWith(".")) { //结尾有.
                toast("无效输入")
                return
            }

            index = pre.lastIndexOf(".")
            if (-1 != index) { //非.结尾 有.
                val value = pre.substring(index + 1)
                if (value.isAllDigital()) { //全数字
                    toast("无效输入")
                    return
                }
            }
        }

        mInfix.apply {
            clear()
            append(pre)
            append(result.replace("-", "_"))
            append(next)
        }
        updateInfo()
    }

    private fun toast(str: String) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
    }

    /**
     * Posted with runOnUiThread; it finishes the activity and then exits through the application
     * object.
     */
    override fun onControlWithExit() {
        runOnUiThread {
            finish()
            CalculatorApp.getApplication().exitApp()
        }
    }

    override fun onControlWithSure() {

    }

    /**
     * Shows the tips dialog on the UI thread; confirming it runs the same exit as
     * onControlWithExit.
     */
    override fun showControlTipsDialog(title: String, message: String) {
        runOnUiThread {
            CommonDialog.showDeleteStyleDialog(this, title, message, object : DialogCallback() {
                override fun onConfirm() {
                    finish()
                    CalculatorApp.getApplication().exitApp()
                }
            })
        }
    }
}
