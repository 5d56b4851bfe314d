/*
 * Registers an account and then finishes the session flow. doRegister posts the registration form,
 * has saveLoginUserInfo handle the response, then chains an account-status request whose result
 * reaches the callback on the main thread behind a loading indicator. For a random account with
 * permissions granted, the screen is captured and saved as a JPEG in the public Pictures folder
 * before registerSuccess runs; otherwise registerSuccess runs at once. Both outcomes of the save
 * end in registerSuccess, so a failed screenshot never blocks the login result.
 */
package com.game.sdk.lib.session

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.View
import android.widget.Toast

import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.bean.RealNameResponse
import com.game.sdk.lib.network.HttpManager
import com.game.sdk.lib.util.StConstants
import com.game.sdk.lib.util.Utils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

class RegisterPresenter(binder: RegisterViewBinder) : CommonSessionPresenter<RegisterViewBinder>(binder) {

    fun doRegister(userName: String, password: String, rootView: View, isRandom: Boolean, hasPermissions: Boolean) {
        val paramsMap: MutableMap<String, Any> = mutableMapOf(
            "regtype" to 1,
            "web" to 2,
            "gId" to 0,
            "username" to userName,
            "password" to password,
            "password2" to password
        )
        // flatMap makes the status request only after the register call has passed
        // transformRequest and saveLoginUserInfo; an error there ends the chain before the status
        // request is sent.
        HttpManager.getInstance().register(paramsMap).compose(Utils.transformRequest()).compose(saveLoginUserInfo(password)).flatMap {
            HttpManager.getInstance().getAccountStatus()
        }.compose(Utils.transformRequest()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(Utils.waitLoadingTransformer()).subscribe(generateDefaultNetObserver {
            // isRandom alone is not enough: without hasPermissions no file is written and the
            // screenshot step is skipped.
            if (isRandom && hasPermissions) {
                saveBitmap(rootView, it!!)
            } else {
                registerSuccess(it!!)
            }
        })
    }

    /**
     * Records password as the last login type, tells the binder the session state is register,
     * then passes the status response on.
     */
    private fun registerSuccess(response: RealNameResponse) {
        GameSDKHelper.spUtil.put("ST_SP_LAST_LOGIN_TYPE", StConstants.ST_LOGIN_BY_PASSWORD)
        binder.onLoginResult(StConstants.ST_SESSION_STATE_REGISTER)
        GameSDKHelper.privacyCheckState = true
        onRealNameResponseResult(response, true)
    }

    private fun saveBitmap(rootView: View, response: RealNameResponse) {
        // 启用绘图缓存
        rootView.run {
            isDrawingCacheEnabled = true
        }
        // 保存绘图缓存为Bitmap
        val bitmap = Bitmap.createBitmap(rootView.drawingCache)
        // 关闭绘图缓存
        rootView.isDrawingCacheEnabled = false

        // 使用RxJava 执行io操作
        val disposable = Single.create<String> {
            val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            if (!pictures.exists()) {
                pictures.mkdirs()
            }
            // The millisecond timestamp names the file, so each save gets its own name unless two
            // saves land in the same millisecond.
            val file = File(pictures, "${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { out ->
                val isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
                out.flush()
                // compress returns false when encoding fails; that is sent as an error, so the
                // error branch still completes registration.
                if (isSuccess) {
                    it.onSuccess(file.absolutePath)
                } else {
                    it.onError(RuntimeException("Bitmap compress failed"))
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Asks the media scanner to index the new file so it shows in the gallery right away.
            MediaScannerConnection.scanFile(GameSDKHelper.getInstance().getContext(), arrayOf(it), null, null)
            Toast.makeText(rootView.context, "账号截图将自动保存在您的相册中", Toast.LENGTH_SHORT).show()
            registerSuccess(response)
        }, {
            registerSuccess(response)
        })
        compositeDisposable.add(disposable)
    }
}
