/*
 * Retrofit service for the SDK backend: each method maps to a path relative to HttpManager's base
 * URL and returns an Observable of BaseResponse. POST bodies are plain maps that the Gson
 * converter serializes to JSON. @JvmSuppressWildcards keeps their Java type as Map<String,
 * Object>, because Retrofit rejects parameter types that contain wildcards.
 */
package com.game.sdk.lib.network

import com.game.sdk.lib.bean.BaseResponse
import com.game.sdk.lib.bean.MobileCaptchaResult
import com.game.sdk.lib.bean.OrderPayParams
import com.game.sdk.lib.bean.RealNameResponse
import com.game.sdk.lib.bean.UserResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * No method here sets a session header. Every call relies on OnHttpHeaderInterceptor for the
 * common headers and st-cookie, which matters most for getUserInfo and getAccountStatus, since
 * they send no body at all.
 */
interface API {

    @GET("target/sdk/login/checkBindPhone/{userName}")
    fun checkUserNameExists(@Path("userName") userName: String): Observable<BaseResponse<Any?>>


    /**
     * 发送验证码
     *
     * @param params params
     */
    @POST("target/sdk/login/sendCode")
    fun sendCode(@Body params: @JvmSuppressWildcards Map<String, Any>): Observable<BaseResponse<MobileCaptchaResult>>


    /**
     * 验证码登录接口
     *
     * @param params params
     */
    @POST("target/sdk/login/login")
    fun loginByMobile(@Body params: @JvmSuppressWildcards Map<String, Any>): Observable<BaseResponse<UserResponse>>

    /**
     * 密码登录
     *
     * @param params params
     */
    @POST("target/sdk/login/passwordLogin")
    fun loginByPassword(@Body params: @JvmSuppressWildcards Map<String, Any>): Observable<BaseResponse<UserResponse>>

    /**
     * 第三方登录
     *
     * @param params params
     */
    @POST("target/sdk/login/oauthLogin")
    fun oauthLogin(@Body params: @JvmSuppressWildcards Map<String, Any>): Observable<BaseResponse<UserResponse>>

    /**
     * 注册
     */
    @POST("target/sdk/login/register")
    fun register(@Body params: @JvmSuppressWildcards Map<String, Any>): Observable<BaseResponse<UserResponse>>


    /**
     * 绑定手机号
     *
     * @param params params
     */
    @POST("target/sdk/login/bindTel")
    fun bindTel(@Body params: @JvmSuppressWildcards Map<String, Any>): Observable<BaseResponse<Any?>>


    /**
     * 修改密码
     *
     * @param params params
     */
    @POST("target/sdk/login/editPassword")
    fun modifyPassword(@Body params: @JvmSuppressWildcards Map<String, Any>): Observable<BaseResponse<Any?>>

    /**
     * 获取用户信息；不需要参数
     */
    @POST("target/sdk/login/queryUserMessage")
    fun getUserInfo(): Observable<BaseResponse<UserResponse>>


    /**
     * The payload type is nullable, so callers must allow for a response that carries no
     * OrderPayParams.
     */
    @POST("target/sdk/order/generateOrder")
    fun generateOrder(@Body params: @JvmSuppressWildcards Map<String, Any>): Observable<BaseResponse<OrderPayParams?>>


    /**
     * 判断当前用户的实名信息
     */
    @POST("target/sdk/login/getAccountStatus")
    fun getAccountStatus(): Observable<BaseResponse<RealNameResponse>>

    /**
     * 提交实名信息
     */
    @POST("target/sdk/login/approveTrueName")
    fun approveTrueName(@Body params: @JvmSuppressWildcards Map<String, Any>): Observable<BaseResponse<RealNameResponse>>
}
