/*
 * Reads an Alipay result map into three fields; keys other than resultStatus, memo and result are
 * ignored, and a null map leaves all three null.
 */
package com.game.sdk.lib.sdk_pay.ali

class PayResult(rawResult: Map<String, String>?) {
    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set

    init {
        if (rawResult != null) {
            for ((key, value) in rawResult) {
                when (key) {
                    "resultStatus" -> resultStatus = value
                    "memo" -> memo = value
                    "result" -> result = value
                }
            }
        }
    }

    override fun toString(): String {
        // Values print inside literal braces, for example resultStatus={x}.
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
