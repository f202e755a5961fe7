/*
 * Asks for storage or camera runtime permissions through XXPermissions and reacts to the result.
 * When the permissions are granted, only the optional callBack is notified. When they are
 * permanently denied, the path depends on CPVDUserData's user. If the user's userType is 4, a
 * dialog leads to the system permission settings. Otherwise, a dialog offers to clear the app's
 * user data through ActivityManager. Every dialog goes through showPermission, which runs exactly
 * one DialogCallback method per button press.
 */
package com.xh.dict.common

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.xh.xhcore.common.util.XHAppUtil
import com.xuehai.provider.core.db.CPVDUserData

/**
 * 权限申请工具类
 * 存储功能的使用涉及读写权限  -  READ_EXTERNAL_STORAGE / WRITE_EXTERNAL_STORAGE
 */
object PermissionHeleper {
    @JvmStatic
    public fun checkFilePermission(activity: Activity, callBack: IPermissionCallBack? = null) {
        // Both storage permissions go in one request, so a single OnPermissionCallback receives
        // the combined outcome.
        XXPermissions.with(activity)
            .permission(Permission.WRITE_EXTERNAL_STORAGE)
            .permission(Permission.READ_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {

                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    callBack?.onGranted()
                }

                // never is the library's flag for a permanent (do-not-ask-again) denial, where
                // asking again cannot show the system prompt.
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        //用户拒绝并选择不再询问时，给出提示
                        val user = CPVDUserData.getUser(activity)
                        // A null user takes the else branch, the same as any userType other than
                        // 4.
                        if (user != null && 4 == user.userType) {
                            showPermission(activity,"所需权限", "如果没有存储权限，此应用无法正常工作。打开应用程序设置屏幕以修改应用程序权限","取消", "确定", object : DialogCallback {
                                override fun onConfirm() {
                                    // Only the settings screen is opened. Nothing here observes
                                    // what the user changes there, so callBack is not notified
                                    // from this path.
                                    XXPermissions.startPermissionActivity(
                                        activity, arrayOf(
                                        Permission.WRITE_EXTERNAL_STORAGE,
                                        Permission.READ_EXTERNAL_STORAGE))
                                }
                                override fun onCancel() {
                                    // Cancelling any storage dialog ends every process of the app.
                                    XHAppUtil.killAllProcess()
                                }
                            })
                        } else {
                            showPermission(activity,"所需权限", "存储功能无使用权限，需清除应用数据。","暂时退出应用", "清除应用数据", object : DialogCallback {
                                override fun onConfirm() {
                                    activity.let {
                                        val manager = (it.getSystemService(Context.ACTIVITY_SERVICE) as
                                                ActivityManager)
                                        // clearApplicationUserData exists only from API 19
                                        // (KITKAT). Below that, confirming just dismisses the
                                        // dialog.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            try {
                                                manager.clearApplicationUserData()
                                            } catch (e: Exception) {
                                        // A failure is only printed, and the dialog is already
                                        // dismissed by then.
                                        e.printStackTrace()
                                            }
                                        }
                                    }
                                }

                                override fun onCancel() {
                                    XHAppUtil.killAllProcess()
                                }
                            })
                        }

                    }else{
                        // Reached on a non-permanent denial, where the system prompt can still be
                        // shown again.
                        showPermission(activity,"您拒绝了该权限", "请授予权限，否则应用无法正常工作", "取消", "确定", object : DialogCallback {
                            // Recursing with the same callBack means a later grant still reaches
                            // the original caller. Each further denial shows a fresh dialog.
                            override fun onConfirm() {
                                //继续申请授权
                                checkFilePermission(activity, callBack)
                            }

                            override fun onCancel() {
                                XHAppUtil.killAllProcess()
                            }
                        })
                    }

                }

            })
    }

    public fun checkCameraPermission(activity: Activity, callBack: IPermissionCallBack? = null) {
        XXPermissions.with(activity)
            .permission(Permission.CAMERA)
            .request(object : OnPermissionCallback {

                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    callBack?.onGranted()
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        val user = CPVDUserData.getUser(activity)
                        // The same userType 4 split as in the storage flow picks between the
                        // settings dialog and the clear-data dialog.
                        if (user != null && 4 == user.userType) {
                            showPermission(activity,"所需权限", "如果没有拍照权限，无法使用拍照功能。" +
                                    "打开应用程序设置屏幕以修改应用程序权限","取消", "确定", object : DialogCallback {
                                override fun onConfirm() {
                                    XXPermissions.startPermissionActivity( activity, arrayOf(Permission.CAMERA))
                                }
                                override fun onCancel() {

                                }
                             })
                        } else {
                            showPermission(activity,"所需权限", "拍照功能无使用权限，需清除应用数据。","暂时退出应用", "清除应用数据", object : DialogCallback {
                                override fun onConfirm() {
                                    activity.let {
                                        val manager = (it.getSystemService(Context.ACTIVITY_SERVICE) as
                                                ActivityManager)
                                        // As in the storage flow, clearing data needs API 19 or
                                        // higher.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            try {
                                                manager.clearApplicationUserData()
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                }

                                override fun onCancel() {}
                            })
                        }
                    }
                }

            })
    }

}
