package com.game.sdk.lib.bean

/**
 * Pay parameters from generateOrder. payScene "H5"/"H5Url" means data is a page to open with referer;
 * otherwise data is the channel's order string. channelID: 19 iPayNow, 20 WeChat mini-program.
 */
class OrderPayParams(val payScene: String?, val data: String?, val referer: String?, val channelID: Int)
