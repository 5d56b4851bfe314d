/*
 * Lists the agreement pages, each with a display title, a bundled asset file name and a remote
 * address.
 */
package com.game.sdk.lib.util

enum class ProtocolType(val title: String, val assetFileName: String, val remoteUrl: String) {
    UserProtocol("用户协议", "protocol.html", "http://agreements.example/index.do?mod=gameagreement&act=agreement"),
    Privacy("隐私协议", "privacy.html", "http://agreements.example/index.do?mod=gameagreement&act=privacy"),
    SDK("第三方信息共享清单", "thirdSDK.html", "http://agreements.example/index.do?mod=gameagreement&act=thirdsdk");

}
