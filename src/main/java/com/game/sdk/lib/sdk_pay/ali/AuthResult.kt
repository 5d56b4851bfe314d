/*
 * Both fields are parsed once at construction, so reading them is plain property access.
 */
package com.game.sdk.lib.sdk_pay.ali

/**
 * Alipay auth result: resultStatus from the raw map, resultCode from the "result_code" pair of its
 * result string (removeBrackets drops the {} around values).
 */
class AuthResult(rawResult: Map<String, String>?, removeBrackets: Boolean) {
    val resultStatus: String? = rawResult?.get("resultStatus")?.let { clean(it, removeBrackets) }
    /**
     * Each pair is split at its first '=' only. A null map, no result, no result_code pair, or one
     * without '=' all give null. With removeBrackets, "a=1&result_code={200}" yields "200".
     */
    val resultCode: String? = rawResult?.get("result")?.split("&")
        ?.map { it.split("=", limit = 2) }?.firstOrNull { it[0] == "result_code" }
        ?.getOrNull(1)?.let { clean(it, removeBrackets) }

    private fun clean(value: String, removeBrackets: Boolean): String =
        if (removeBrackets) value.removePrefix("{").removeSuffix("}") else value
}
