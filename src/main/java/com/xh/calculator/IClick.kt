/*
 * Generic listener that passes the clicked item of type T to click.
 */
package com.xh.calculator

/**
 * 名称：IClick<br></br>
 */
interface IClick<T> {
    fun click(t: T)
}
