/*
 * Holds mutable settings that start with fixed default ids, a package name and an empty list of
 * third-party domains.
 */
package com.game.sdk.lib.bean

class BaseData {
    var agentId: Int = 108
    var groupId: Int = 16317
    var subPackageId: Int = 0
    var packageName: String = "com.game.sdk"
    var thirdDomainList = mutableListOf<String>()
    /**
     * thirdDomainList is not included in this string.
     */
    override fun toString(): String {
        return "BaseData{" +
                "agentId=" + agentId +
                ", groupId=" + groupId +
                ", subPackageId=" + subPackageId +
                ", packageName='" + packageName + '\'' +
                '}'
    }

}
