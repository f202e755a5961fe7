package com.xh.dict.common

/**
 * Told when the permissions asked for are granted; a denial is handled by PermissionHeleper.
 */
interface IPermissionCallBack {
    fun onGranted()
}
