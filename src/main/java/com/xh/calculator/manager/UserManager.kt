/*
 * Gives one lazily built, synchronized singleton that reads the current user from CPVDUserData on
 * every call, never caching it. A missing user becomes a default: not logged in, id 0, school 0,
 * null name.
 */
package com.xh.calculator.manager

import com.xh.xhcore.common.base.XhBaseApplication
import com.xuehai.provider.core.db.CPVDUserData
import com.xuehai.provider.core.dto.CPVDUser
import kotlin.jvm.JvmStatic

class UserManager private constructor(){

    companion object{
        // 单例
        @JvmStatic
        val instance: UserManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UserManager()
        }
    }
    private val tag = "UserManager"

    /**
     * 是否已经登录
     */
    fun isLogin(): Boolean {
        getUser()?.run {
            // Only login status 1 counts as logged in; any other value, or no user, gives false.
            if (loginStatus == 1) {
                return true
            }
        }
        return false
    }

    /**
     * 获取当前登录用户ID
     */
    fun getUserId(): Long {
        return getUser()?.userId ?: 0L
    }

    fun getStrUserId(): String {
        // Uses "0" when there is no user, matching getUserId's 0.
        return getUser()?.userId?.toString() ?: "0"
    }
    fun getUserName(): String? {
        return getUser()?.username
    }
    /**
     * 获取当前 用户 组织ID
     */
    fun getSchoolId(): Int {
        return getUser()?.schoolId ?: 0
    }

    fun getUser(): CPVDUser? {
        return CPVDUserData.getUser(XhBaseApplication.mContext)
    }
}
