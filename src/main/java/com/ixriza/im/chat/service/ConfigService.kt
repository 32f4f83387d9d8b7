/*
 * Holds the server configuration and the message retention limits read from it. init requests the
 * server time and then the config. getMessageRetainTime uses the stored config once it has
 * arrived, and the local default before that or when the config is null.
 */
package com.ixriza.im.chat.service

import com.ixriza.im.chat.net.BaseCallback
import com.ixriza.im.chat.net.api.ChangeLanguageApi
import com.ixriza.im.chat.net.api.result.ConfigResult
import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.util.IMScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 配置服务
 */
class ConfigService {
    var config: ConfigResult? = null
    private var singleMessageRetainTime = 604800000L

    /**
     * 群聊最多保留历史消息条数
     */
    private val groupMessageRetainCount = 200

    fun init() {
        ImRepository.getServerTime()
        ImRepository.getConfig(object : BaseCallback<ConfigResult>() {
            override fun onSuccess(config: ConfigResult?) {
                this@ConfigService.config = config
                // A null config never triggers the disconnect. Any imSwitch other than 1 closes
                // the connection with a clean session five seconds later, through the
                // ConnectionService from ServiceManager.
                if (config != null && config.imSwitch != 1) {
                    IMScope.launch {
                        delay(5000)
                        ServiceManager.getService(ConnectionService::class.java)?.disconnect(true)
                    }
                }
            }
        })
    }

    /**
     * 消息保留时长，优先使用服务器配置，默认7天
     */
    fun getMessageRetainTime() = config?.messageKeepTime ?: singleMessageRetainTime

    fun getGroupMessageRetainCount() = groupMessageRetainCount

    /**
     * 切换语言
     */
    fun switchLanguage() {
        ChangeLanguageApi.changeLanguage()
    }
}
