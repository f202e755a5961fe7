package com.xh.calculator.consts

object MicroServerConst {

    //服务ID
    const val MICRO_SERVER_APP_ID = "CA203002"

    //开发环境地址
    const val DEVELOP_URL_ROOT = "http://192.168.5.73:7111"

    //文件盒子服务地址
    const val MICRO_BOX_SERVICE = ""

    //测试
    const val TEST_URL_ROOT = "http://192.168.10.138:7111/"

    //控制平台
    const val ALL_SERVICE_CONTROL_ROOT = "http://control.app.example"

    const val PRE_RELEASE_URL_ROOT = "https://calculator-staging.app.example"

    const val RELEASE_URL_ROOT = "https://calculator.app.example"

    //文件盒子服务ID
    const val MICRO_SERVER_FILE_BOX_ID = "SB103013"

    //文件盒子-控制服务配置 -全局公共服务
    const val MICRO_SERVICE_TYPE_ID = "SB103015"

    /**
     * Holds the same value as MICRO_SERVER_APP_ID; keep them equal.
     */
    const val APP_ID = "CA203002"

}
