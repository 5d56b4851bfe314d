/*
 * Holds the account and profile fields of a user and makes them Parcelable so they can be passed
 * between Android components. The parcel constructor and writeToParcel handle the same 25 fields
 * in the same order. Android rebuilds an instance through the CREATOR companion, and toString
 * prints every field.
 */
package com.game.sdk.lib.bean

import android.os.Parcel
import android.os.Parcelable

class UserResponse() : Parcelable {
    /**
     * String fields default to null and Int fields to 0 until they are set or read from a parcel.
     */
    var authTicket: String? = null
    var bacchusLoginFlag: Int = 0
    var cancelFlag: Int = 0
    var cellphone: String? = null
    var commentCount: Int = 0
    var communityTitle: String? = null
    var communityTitleIcon: String? = null
    var favourCount: Int = 0
    var groupType: Int = 0
    var headImg: String? = null //头像
    var invitationCount: Int = 0
    var loginToken: String? = null
    var loginType: Int = 0
    var nickName: String? = null
    var password: String? = null
    var platform: String? = null
    var platformUsrId: Int = 0
    var qqNum: String? = null
    var realNameStatus: Int = 0
    var replyCount: Int = 0
    var userId: Int = 0
    var userName: String? = null
    var wechatNum: String? = null
    var newType: Int = 0
    var stCookie: String? =  null

    /**
     * Parcel data has no field names, so each read must match writeToParcel at the same position.
     * If a field is added in only one of the two places, every later read shifts: for example, an
     * Int read where a String was written.
     */
    constructor(parcel: Parcel) : this() {
        authTicket = parcel.readString()
        bacchusLoginFlag = parcel.readInt()
        cancelFlag = parcel.readInt()
        cellphone = parcel.readString()
        commentCount = parcel.readInt()
        communityTitle = parcel.readString()
        communityTitleIcon = parcel.readString()
        favourCount = parcel.readInt()
        groupType = parcel.readInt()
        headImg = parcel.readString()
        invitationCount = parcel.readInt()
        loginToken = parcel.readString()
        loginType = parcel.readInt()
        nickName = parcel.readString()
        password = parcel.readString()
        platform = parcel.readString()
        platformUsrId = parcel.readInt()
        qqNum = parcel.readString()
        realNameStatus = parcel.readInt()
        replyCount = parcel.readInt()
        userId = parcel.readInt()
        userName = parcel.readString()
        wechatNum = parcel.readString()
        newType = parcel.readInt()
        stCookie = parcel.readString()
    }

    /**
     * Prints all 25 fields; newType is wrapped in quotes even though it is an Int.
     */
    override fun toString(): String {
        return "UserResponse{" +
                "authTicket='" + authTicket + '\'' +
                ", bacchusLoginFlag=" + bacchusLoginFlag +
                ", cancelFlag=" + cancelFlag +
                ", cellphone='" + cellphone + '\'' +
                ", commentCount=" + commentCount +
                ", communityTitle='" + communityTitle + '\'' +
                ", communityTitleIcon='" + communityTitleIcon + '\'' +
                ", favourCount=" + favourCount +
                ", groupType=" + groupType +
                ", headImg='" + headImg + '\'' +
                ", invitationCount=" + invitationCount +
                ", loginToken='" + loginToken + '\'' +
                ", loginType=" + loginType +
                ", nickName='" + nickName + '\'' +
                ", password='" + password + '\'' +
                ", platform='" + platform + '\'' +
                ", platformUsrId=" + platformUsrId +
                ", qqNum='" + qqNum + '\'' +
                ", realNameStatus=" + realNameStatus +
                ", replyCount=" + replyCount +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", wechatNum='" + wechatNum + '\'' +
                ", newType='" + newType + '\'' +
                ", stCookie='" + stCookie + '\'' +
                '}'
    }

    /**
     * flags is ignored. Null strings pass through writeString and come back as null from
     * readString.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authTicket)
        parcel.writeInt(bacchusLoginFlag)
        parcel.writeInt(cancelFlag)
        parcel.writeString(cellphone)
        parcel.writeInt(commentCount)
        parcel.writeString(communityTitle)
        parcel.writeString(communityTitleIcon)
        parcel.writeInt(favourCount)
        parcel.writeInt(groupType)
        parcel.writeString(headImg)
        parcel.writeInt(invitationCount)
        parcel.writeString(loginToken)
        parcel.writeInt(loginType)
        parcel.writeString(nickName)
        parcel.writeString(password)
        parcel.writeString(platform)
        parcel.writeInt(platformUsrId)
        parcel.writeString(qqNum)
        parcel.writeInt(realNameStatus)
        parcel.writeInt(replyCount)
        parcel.writeInt(userId)
        parcel.writeString(userName)
        parcel.writeString(wechatNum)
        parcel.writeInt(newType)
        parcel.writeString(stCookie)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * rebuild a Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<UserResponse> {
        override fun createFromParcel(parcel: Parcel): UserResponse {
            return UserResponse(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<UserResponse?> {
            return arrayOfNulls(size)
        }
    }
}
