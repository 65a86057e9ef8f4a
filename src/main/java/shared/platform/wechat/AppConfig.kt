package shared.platform.wechat

/**
 * 微信开放平台的配置
 */
object AppConfig {
    /** 与WxPlugin发请求用的appId一致 */
    const val appId = "WX_APP_ID_PLACEHOLDER"
}
