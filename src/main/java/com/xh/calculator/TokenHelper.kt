/*
 * Extension helpers that classify characters and strings for a calculator expression: digits,
 * number parts, brackets, the constants π and e, operators and function names. Other helpers rank
 * tokens by priority, count occurrences in a StringBuilder, and scan outward from a cursor
 * position. The StringBuilder variants work on a toString() copy, so they never change the
 * builder.
 */
package com.xh.calculator

import java.util.regex.Pattern

fun String.isBrackets(): Boolean {
    return this == "(" || this == ")"
}

fun String.isBracketLeft(): Boolean {
    return this == "("
}

fun String.isBracketRight(): Boolean {
    return this == ")"
}

fun Char.isDigital(): Boolean {
    return this <= '9' && this >= '0'
}

fun Char.isNumber(): Boolean {
    // Unlike isDigital, this also accepts '.' and '_' as parts of a number.
    return this <= '9' && this >= '0' || this == '.' || this == '_'
}

/**
 * True when no character fails Char.isNumber, so the empty string and "1.2.3" both count as
 * numbers.
 */
fun String.isNumber() = indexOfFirst { !it.isNumber() } < 0

fun Char.isBrackets(): Boolean {
    return this == '(' || this == ')'
}

fun Char.isBracketLeft(): Boolean {
    return this == '('
}

fun Char.isBracketRight(): Boolean {
    return this == ')'
}

fun String.containConst(): Boolean {
    return contains('\u03C0') || this.contains('e')
}

fun Char.isConst(): Boolean {
    return this == '\u03C0' || this == 'e'
}

fun Char.isOperators(): Boolean {
    return this.toString().isOperators()
}

fun String.isOperators(): Boolean {
    return this == "+" || this == "-" || this == "×" || this == "÷"
}

/**
 * Larger values mean higher priority: "(" is 1, "+"/"-" 2, "×"/"÷" 3, any isFun name 4, ")" 5, and
 * anything else, such as a number, 10. For example, "×" outranks "+" by 3 to 2.
 */
fun String.priority(): Int {
    return when {
        this == "(" -> 1
        this == "+" || this == "-" -> 2
        this == "×" || this == "÷" -> 3
        isFun() -> 4
        this == ")" -> 5
        else -> 10
    }
}

fun String.isFun(): Boolean {
    return this == "%" ||
            this == "^" ||
            this == "!" ||
            this == "ln" ||
            this == "lg" ||
            this == "log" ||
            this == "√" ||
            this == "abs" ||
            this == "cbrt" ||
            this == "sin" ||
            this == "cos" ||
            this == "tan" ||
            this == "asin" ||
            this == "acos" ||
            this == "atan" ||
            this == "sinh" ||
            this == "cosh" ||
            this == "tanh" ||
            this == "asinh" ||
            this == "acosh" ||
            this == "atanh"
}

/**
 * Finds c, drops everything up to and including it, and repeats until indexOf returns -1.
 */
fun StringBuilder.count(c: Char): Int {
    var input = toString()
    var result = 0
    while (true) {
        val index = input.indexOf(c)
        if (index < 0) {
            break
        }
        result++
        input = input.substring(index + 1)
    }
    return result
}

/**
 * The search restarts one character past each match, so overlapping matches count: "aaa" with "aa"
 * gives 2. An empty s returns the builder's length.
 */
fun StringBuilder.count(s: String): Int {
    if (s.isEmpty()) return length
    var input = toString()
    var result = 0
    while (true) {
        val index = input.indexOf(s)
        if (index < 0) {
            break
        }
        result++
        input = input.substring(index + 1)
    }
    return result
}

/**
 * Walks outward from cursorIndex in both directions at once. prev gets cursorIndex-1,
 * cursorIndex-2 and so on, and next gets cursorIndex, cursorIndex+1 and so on. Each side stops for
 * good once its callback returns true or it passes an end of the string. For "abcd" with cursor 2,
 * prev sees 1 then 0 and next sees 2 then 3.
 */
fun String.forEatch(cursorIndex: Int, prev: (Int, Char) -> Boolean, next: (Int, Char) -> Boolean) {
    var isContinuePre = false
    var isContinueNext = false
    
    val length = this.length

    var index = 0
    while (true) {
        if (!isContinuePre) {
            val lastIndex = cursorIndex - index - 1
            if (lastIndex < 0 || prev(lastIndex, this[lastIndex])) {
                isContinuePre = true
            }
        }
        if (!isContinueNext) {
            val nextIndex = cursorIndex + index
            if (nextIndex >= length || next(nextIndex, this[nextIndex])) {
                isContinueNext = true
            }
        }

        
        if (isContinuePre && isContinueNext) {
            break
        }

        index++
    }
    
}

fun StringBuilder.forEatch(cursorIndex: Int, prev: (Int, Char) -> Boolean, next: (Int, Char) -> Boolean) {
    val cs = this.toString()
    cs.forEatch(cursorIndex, prev, next)
}
/**
 * The pattern [0-9]* also matches an empty string, so "" returns true.
 */
fun String.isAllDigital(): Boolean {
    val pattern: Pattern = Pattern.compile("[0-9]*")
    return pattern.matcher(this).matches()
}

/**
 * True for "" and for any run of '0': "00" gives true and "01" gives false.
 */
fun String.isAllZero(): Boolean {
    val pattern: Pattern = Pattern.compile("[0]*")
    return pattern.matcher(this).matches()
}
