/*
 * IOException carrying a numeric code alongside an optional message.
 */
package com.game.sdk.lib.network

import java.io.IOException

class APIException @JvmOverloads constructor(val code: Int, message: String? = null): IOException(message) {
}
