/*
 * Supplies the app's settings to the base framework by overriding BaseXHAppConfig hooks for hot
 * patching, performance monitoring, DNS, screen density, app id and build stamp. Two hooks read
 * the stored user through CPVDUserData on each call, and the user's environment code selects both
 * the whole-link tracing environment and the service root URLs. With no stored user, tracing is
 * off and the release URLs are used. Instances come only from getXhConfig, as the constructor is
 * private.
 */
package com.xh.calculator.config

import com.xh.calculator.consts.MicroServerConst.ALL_SERVICE_CONTROL_ROOT
import com.xh.calculator.consts.MicroServerConst.APP_ID
import com.xh.calculator.consts.MicroServerConst.DEVELOP_URL_ROOT
import com.xh.calculator.consts.MicroServerConst.MICRO_BOX_SERVICE
import com.xh.calculator.consts.MicroServerConst.MICRO_SERVER_APP_ID
import com.xh.calculator.consts.MicroServerConst.MICRO_SERVER_FILE_BOX_ID
import com.xh.calculator.consts.MicroServerConst.MICRO_SERVICE_TYPE_ID
import com.xh.calculator.consts.MicroServerConst.PRE_RELEASE_URL_ROOT
import com.xh.calculator.consts.MicroServerConst.RELEASE_URL_ROOT
import com.xh.calculator.consts.MicroServerConst.TEST_URL_ROOT
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.config.BaseXHAppConfig
import com.xh.xhcore.common.config.DensityAdaptationMode
import com.xh.xhcore.common.config.DensityConfigBuilder
import com.xh.xhcore.common.config.TinkerConfig
import com.xh.xhcore.common.config.WholeLinkEnvironment
import com.xh.xhcore.common.matrix.APMConfig
import com.xuehai.provider.core.db.CPVDUserData

class AppConfigUtil private constructor(private val application: XhBaseApplication) : BaseXHAppConfig() {

    companion object{
        /**
         * Builds a new instance on every call; nothing is cached here.
         */
        fun getXhConfig(application: XhBaseApplication): BaseXHAppConfig {
            return AppConfigUtil(application)
        }
    }


    /**
     * Turns patching on, with both patch restart and patch rollback set to happen on screen off.
     */
    override fun getTinkerConfig(): TinkerConfig {
        return TinkerConfig()
            .setTinkerEnable(true)
            .setPatchRestartOnScreenOff(true)
            .setPatchRollbackOnScreenOff(true)
    }

    override fun getAPMConfig(): APMConfig {
        return APMConfig().setEnable(true)
    }

    override fun getWholeLinkEnvironment(): WholeLinkEnvironment {
        // With no stored user the method returns NONE at once, before any environment code is
        // read.
        val user = CPVDUserData.getUser(application)
            ?: //未登录 没有用户信息
            return WholeLinkEnvironment.NONE
        // Example: environment 2 gives DEBUG, while a code outside 1 to 3, such as 4, falls back
        // to RELEASE.
        return when (user.environment) {
            1 -> WholeLinkEnvironment.RELEASE
            2 -> WholeLinkEnvironment.DEBUG
            3 -> WholeLinkEnvironment.NONE
            else -> WholeLinkEnvironment.RELEASE
        }
    }

    /**
     * 服务配置
     */
    override fun getMicroServerDefaultMap(): MutableMap<String, String> {
        // LinkedHashMap keeps the insertion order: app service, file box, then control service.
        val defaultUrlMap = LinkedHashMap<String, String>()

        // Release defaults are written first, so no user, environment 1 or any unlisted code keeps
        // them.
        defaultUrlMap[MICRO_SERVER_APP_ID] = RELEASE_URL_ROOT
        defaultUrlMap[MICRO_SERVER_FILE_BOX_ID] = MICRO_BOX_SERVICE
        defaultUrlMap[MICRO_SERVICE_TYPE_ID] = ALL_SERVICE_CONTROL_ROOT

        val user = CPVDUserData.getUser(application)
        // Only the app service root changes by environment, and the other two keys are written
        // again with the same values. Example: environment 4 maps the app service id to the
        // pre-release root.
        user?.run {
            when (environment) {
                3 -> {
                    defaultUrlMap[MICRO_SERVER_APP_ID] = DEVELOP_URL_ROOT
                    defaultUrlMap[MICRO_SERVER_FILE_BOX_ID] = MICRO_BOX_SERVICE
                    defaultUrlMap[MICRO_SERVICE_TYPE_ID] = ALL_SERVICE_CONTROL_ROOT
                }

                2 -> {
                    defaultUrlMap[MICRO_SERVER_APP_ID] = TEST_URL_ROOT
                    defaultUrlMap[MICRO_SERVER_FILE_BOX_ID] = MICRO_BOX_SERVICE
                    defaultUrlMap[MICRO_SERVICE_TYPE_ID] = ALL_SERVICE_CONTROL_ROOT
                }

                4 -> {
                    defaultUrlMap[MICRO_SERVER_APP_ID] = PRE_RELEASE_URL_ROOT
                    defaultUrlMap[MICRO_SERVER_FILE_BOX_ID] = MICRO_BOX_SERVICE
                    defaultUrlMap[MICRO_SERVICE_TYPE_ID] = ALL_SERVICE_CONTROL_ROOT
                }
            }

        }
        return defaultUrlMap
    }

    override fun enableExtendDNS(): Boolean {
        //是否启用自定义DNS解析服务
        return true
    }

    /**
     * Hard-coded, so it reports a non-debug build whatever variant is built.
     */
    override fun isAppBuildTypeDebug(): Boolean {
        return false
    }

    override fun getDensityConfigBuilder(): DensityConfigBuilder {
        //按屏幕宽度适配，禁止系统字体大小影响布局
        return DensityConfigBuilder()
            .setDensityAdaptationMode(DensityAdaptationMode.ADAPTATION_MODE_WIDTH)
            .setIsForbidFontSizeChangeBySystem(true)
            .setCustomDensity(1.74f)
    }

    override fun getAppId(): String {
        return APP_ID
    }

    override fun getBuildTimeMillisFormatted(): String {
        // Fixed text returned as is, not computed at run time.
        return "20260115/14:31:56.064"
    }
}
