/*
 * Groups eight read-only strings describing a role, a server, a product, an order and an amount.
 */
package com.game.sdk.lib.bean

class OrderPayInfo(
    val roleId: String,
    val roleName: String,
    val money: String,
    val serverId: String,
    val serverName: String,
    val productName: String,
    val orderNo: String,
    val extension: String
) {

}
