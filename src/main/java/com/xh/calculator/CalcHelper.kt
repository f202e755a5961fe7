/*
 * Evaluates a calculator expression string in three stages, which calc chains together.
 * toInfixList cuts the string into tokens and expands constants, toSuffix reorders the tokens into
 * postfix form by priority, and evaluate runs the postfix list on a number stack. The result is a
 * two-element array: a state constant, then either the formatted number or a failure message,
 * which may be empty. The isRad flag chooses whether trig functions take and return radians or
 * degrees.
 */
package com.xh.calculator

import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Stack

import kotlin.math.acos
import kotlin.math.acosh
import kotlin.math.asin
import kotlin.math.asinh
import kotlin.math.atan
import kotlin.math.atanh
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * 本地计算
 */
object CalcHelper {

    /**
     * Sets the decimal places kept by BigDecimal division and percent, and the most fraction
     * digits shown in the formatted result.
     */
    private const val scale = 15

    /**
     * Every array returned by evaluate starts with one of these, telling callers whether the
     * second element is a number or a message.
     */
    const val STATE_SUCCESS = "STATE_SUCCESS"
    const val STATE_FAILURE = "STATE_FAILURE"

    /**
     * Spaces are removed inside toInfixList before tokenizing, and angles default to radians.
     */
    fun calc(infix: String, isRad: Boolean = true): Array<String> {
        return evaluate(toSuffix(toInfixList(infix)),isRad)
    }

    /**
     * 中缀表达式
     */
    fun toInfixList(infix: String): List<String> {
        val list = ArrayList<String>()
        var str = ""
        // type records the kind of run being built in str: 0 before any run, 1 for numbers and
        // constants, 2 for other characters. A change of kind flushes the finished run into list.
        var type = 0
        val infixCopy = infix.replace(" ", "")
        for (item in infixCopy) {
            if (item.isNumber() || item.isConst()) {
                // For "12+3", '1' and '2' join into "12", '+' flushes it and is added alone, and
                // the final call flushes "3", giving ["12", "+", "3"].
                type = if (type != 1) {
                    addInfixList(str, list, type)
                    str = ""
                    1
                } else 1
                str += item
            } else if (item.toString().isBrackets() || item.isOperators() || item.toString().isFun()) {
                if (str.isNotEmpty()) {
                    addInfixList(str, list, type)
                    str = ""
                }
                list.add(item.toString())
            } else {
                type = if (type != 2) {
                    addInfixList(str, list, type)
                    str = ""
                    2
                } else 2
                str += item
            }
        }
        // Flushes the last run, since no following character ended it.
        addInfixList(str, list, type)
        return list
    }

    /**
     * 添加到中缀列表中
     */
    private fun addInfixList(str: String, list: MutableList<String>, type: Int) {
        // Empty runs are skipped, so flushing at a kind change before anything was collected adds
        // nothing.
        if (str.isEmpty()) return
        if (type == 1 && str.containConst()) {
            // 用 & 把常量与数字分隔开，相邻的部分之间补乘号
            var newStr = str.replace("π", "PI")
                .replace("e", "E")
                .replace("_PI", "&_π&")
                .replace("-PI", "&-π&")
                .replace("_E", "&_e&")
                .replace("-E", "&-e&")
                .replace("PI", "&π&")
                .replace("E", "&e&")
            // Adjacent constants leave several & side by side: "ππ" becomes "&π&&π&", and this
            // folds each run into one, giving "&π&π&".
            newStr = newStr.replace("(&)\\1+".toRegex(), "&")
            var isFirst = true
            // For "2π" the string becomes "2PI", then "2&π&", which splits into "2", "π" and an
            // empty piece. The list therefore gets "2", "×", "3.141592653589793".
            for (item in newStr.split("&")) {
                if (item.isEmpty()) continue
                // Every piece after the first is preceded by a multiplication sign, which is how
                // juxtaposed parts turn into a product.
                if (isFirst) {
                    isFirst = false
                } else {
                    list.add("×")
                }
                var tempItem = item
                // Constant pieces are replaced by their decimal values. Negative ones use the
                // leading "_" that evaluate turns back into a minus sign.
                when (tempItem) {
                    "e" -> tempItem = "2.718281828459045"
                    "π" -> tempItem = "3.141592653589793"
                    "-e" -> tempItem = "_2.718281828459045"
                    "-π" -> tempItem = "_3.141592653589793"
                    "_e" -> tempItem = "_2.718281828459045"
                    "_π" -> tempItem = "_3.141592653589793"
                }
                list.add(tempItem)
            }
        } else {
            list.add(str)
        }
    }

    /**
     * 后缀表达式
     */
    fun toSuffix(infixList: List<String>): List<String> {
        // Numbers go straight to the output, while operators and functions wait on a stack until
        // something of lower priority arrives.
        val list = ArrayList<String>()
        val stack = Stack<String>()
        for (item in infixList) {
            if (item.isNumber()) {
                list.add(item)
                continue
            }
            if (item.isBracketLeft()) {
                stack.push(item)
                continue
            }
            if (item.isBracketRight()) {
                // Pops everything back to the matching left bracket, which is then discarded, so a
                // right bracket needs a left bracket earlier in the list.
                while (!stack.peek().isBracketLeft()) {
                    list.add(stack.pop())
                }
                stack.pop()
                continue
            }

            if (item.isOperators() || item.isFun()) {
                while (!stack.isEmpty()) {
                    // Using <= pops equal-priority entries first, so a repeated operator applies
                    // left to right: "8-2-1" becomes "8 2 - 1 -", which is 5.
                    if (item.priority() <= stack.peek().priority()) {
                        list.add(stack.pop())
                    } else break
                }
                stack.push(item)
            }
        }
        // Operators still on the stack at the end follow in reverse push order.
        while (!stack.isEmpty()) {
            list.add(stack.pop())
        }

        return list
    }

    /**
     * 计算
     */
    fun evaluate(suffixList: List<String>, isRad: Boolean = true): Array<String> {
        // The stack mixes BigDecimal (parsed numbers and + − × ÷ results), Long (factorials) and
        // Double (other functions, percent and powers). Binary operators bring Long and Double
        // operands back through BigDecimal.valueOf.
        val stack = Stack<Number>()
        for (item in suffixList) {
            if (item.isNumber()) {
                // 负号在表达式中以 _ 表示
                val tempItem = item.replace("_", "-")
                stack.push(BigDecimal(tempItem))
                continue
            }

            if (item.isOperators() || item.isFun()) {
                // An operator with no operand left ends evaluation with an empty failure message.
                if (stack.isEmpty()) return arrayOf(STATE_FAILURE, "")
                val number = stack.pop()
                when (item) {
                    "!" -> {
                        // toInt truncates, so comparing it back with the original catches
                        // fractions: 3.5 gives 3, the values differ and evaluation fails.
                        val num = number.toInt()
                        val temp = if (number is BigDecimal) number else BigDecimal.valueOf(number.toDouble())
                        val isInt = temp.compareTo(BigDecimal(num)) == 0
                        if (!isInt) {
                            return arrayOf(STATE_FAILURE, "格式错误")
                        }
                        if (num < 0) {
                            return arrayOf(STATE_FAILURE, "负数没有阶乘")
                        }

                        // 20! = 2432902008176640000 is the largest factorial that fits in a Long,
                        // so 21 and above are rejected.
                        if (num > 20) {
                            return arrayOf(STATE_FAILURE, "超出计算范围")
                        }
                        // For 0 and 1 the loop is skipped and the result is 1.
                        var res = 1L
                        if (num > 1) {
                            for (i in 2..num) {
                                res *= i
                            }

                            if (res < 0 || res >= Long.MAX_VALUE) {
                                return arrayOf(STATE_FAILURE, "格式错误")
                            }
                        }
                        stack.push(res)
                        continue
                    }
                    "%" -> {
                        val num1 = if (number is BigDecimal) number else BigDecimal.valueOf(number.toDouble())
                        val num2 = BigDecimal.valueOf(100)
                        // Divides by 100 at 15 places with half-up rounding and continues as a
                        // Double, so 5 becomes 0.05.
                        val res = num1.divide(num2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
                        stack.push(res)
                        continue
                    }
                    "lg" -> {
                        stack.push(log10(number.toDouble()))
                        continue
                    }
                    "ln" -> {
                        stack.push(ln(number.toDouble()))
                        continue
                    }
                    "√" -> {
                        if (number.toDouble() < 0) {
                            return arrayOf(STATE_FAILURE, "负数没有平方根")
                        }
                        stack.push(sqrt(number.toDouble()))
                        continue
                    }
                    "abs" -> {
                        stack.push(kotlin.math.abs(number.toDouble()))
                        continue
                    }
                    "cos" -> {
                        val value = number.toDouble()
                        // When isRad is false, the argument is taken as degrees and converted to
                        // radians before the call.
                        stack.push(cos(if (isRad) value else Math.toRadians(value)))
                        continue
                    }
                    "log" -> {
                        // Like "lg", this takes the base-10 logarithm.
                        stack.push(log10(number.toDouble()))
                        continue
                    }
                    "sin" -> {
                        val value = number.toDouble()
                        stack.push(sin(if (isRad) value else Math.toRadians(value)))
                        continue
                    }
                    "tan" -> {
                        val num = number.toDouble()
                        stack.push(tan(if (isRad) num else Math.toRadians(num)))
                        continue
                    }
                    "acos" -> {
                        val num = acos(number.toDouble())
                        // When isRad is false, the inverse result is converted to degrees.
                        stack.push(if (isRad) num else Math.toDegrees(num))
                        continue
                    }
                    "asin" -> {
                        val num = asin(number.toDouble())
                        stack.push(if (isRad) num else Math.toDegrees(num))
                        continue
                    }
                    "atan" -> {
                        val num = atan(number.toDouble())
                        stack.push(if (isRad) num else Math.toDegrees(num))
                        continue
                    }
                    "cbrt" -> {
                        stack.push(kotlin.math.cbrt(number.toDouble()))
                        continue
                    }
                    "cosh" -> {
                        stack.push(kotlin.math.cosh(number.toDouble()))
                        continue
                    }
                    "sinh" -> {
                        stack.push(kotlin.math.sinh(number.toDouble()))
                        continue
                    }
                    "tanh" -> {
                        stack.push(kotlin.math.tanh(number.toDouble()))
                        continue
                    }
                    "acosh" -> {
                        stack.push(acosh(number.toDouble()))
                        continue
                    }
                    "asinh" -> {
                        stack.push(asinh(number.toDouble()))
                        continue
                    }
                    "atanh" -> {
                        stack.push(atanh(number.toDouble()))
                        continue
                    }
                }
                // Reaching here means item is binary and needs a second operand. The value popped
                // first (number) is the right-hand side, and the one below it (num) is the
                // left-hand side.
                if (stack.isEmpty()) return arrayOf(STATE_FAILURE, "")
                val num = stack.pop()

                val num1 = if (number is BigDecimal) number else BigDecimal.valueOf(number.toDouble())
                val num2 = if (num is BigDecimal) num else BigDecimal.valueOf(num.toDouble())
                // Postfix "8 2 -" pops 2, then 8, and pushes 8 − 2 = 6. Division uses the same
                // order, giving 8 ÷ 2.
                when (item) {
                    "-" -> stack.push(num2.subtract(num1))
                    "+" -> stack.push(num2.add(num1))
                    "*", "×" -> stack.push(num2.multiply(num1))
                    "/", "÷" -> {
                        // A zero divisor is reported as a failure. Other quotients keep 15 places,
                        // so 1 ÷ 3 gives 0.333333333333333.
                        if (num1.compareTo(BigDecimal.ZERO) == 0) return arrayOf(STATE_FAILURE, "分母不能为零")
                        stack.push(num2.divide(num1, scale, BigDecimal.ROUND_HALF_UP))
                    }
                    "^" -> {
                        // Powers are computed as Doubles, so they carry Double precision rather
                        // than BigDecimal precision.
                        val pow = num.toDouble().pow(number.toDouble())
                        if (pow == Double.MAX_VALUE) return arrayOf(STATE_FAILURE, "格式错误")

                        stack.push(pow)
                    }
                }
            }
        }
        // An empty expression leaves nothing on the stack and fails with an empty message.
        if (stack.isEmpty()) return arrayOf(STATE_FAILURE, "")
        val result = stack.pop()
        // Catches NaN and infinities from the Double functions, such as ln of a negative number or
        // lg of 0.
        if (result.toDouble().isNaN() || result.toDouble().isInfinite()) {
            return arrayOf(STATE_FAILURE, "格式错误")
        }

        // Results whose magnitude is 10^15 or more are rejected as out of range.
        if (result.toDouble() <= -1000_000_000_000_000.0 || result.toDouble() >= 1000_000_000_000_000.0) {
            return arrayOf(STATE_FAILURE, "超出计算范围")
        }

        // getInstance returns the default-locale number format, so separators in the text follow
        // the device locale, with up to 15 fraction digits.
        val formatter = DecimalFormat.getInstance()
        formatter.maximumFractionDigits = scale
        val res = formatter.format(result)
        // A tiny negative value can round to "-0", which is shown as "0" instead.
        return arrayOf(STATE_SUCCESS, if (res == "-0") "0" else res)
    }
}
