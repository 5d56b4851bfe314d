/*
 * Wraps one private SharedPreferences file with typed reads and writes and stores objects as Gson
 * JSON strings. Each write uses apply, which updates memory at once and writes to disk in the
 * background. Reads of missing keys give zero, false or an empty string.
 */
package com.game.sdk.lib.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SPUtil(context: Context) {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_PRIVATE)
    /**
     * Each put opens its own editor, so several puts are separate commits.
     */
    fun put(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun put(key: String, value: Float) {
        sharedPreferences.edit().putFloat(key, value).apply()
    }

    fun put(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun put(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    fun put(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    /**
     * Reading a key stored under another type makes SharedPreferences throw ClassCastException.
     */
    fun getInt(key: String): Int {
        return sharedPreferences.getInt(key, 0)
    }

    fun getInt(key: String, defValue: Int): Int {
        return sharedPreferences.getInt(key, defValue)
    }

    fun getLong(key: String): Long {
        return sharedPreferences.getLong(key, 0)
    }

    /**
     * Turns a null from getString into an empty string, so callers never see null.
     */
    fun getString(key: String): String {
        return sharedPreferences.getString(key, "") ?: ""
    }

    fun getString(key: String, defValue: String): String {
        return sharedPreferences.getString(key, defValue) ?: defValue
    }

    fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    /**
     * A missing or empty value returns null without calling Gson. Malformed JSON makes Gson throw
     * JsonSyntaxException.
     */
    fun <T> getObject(key: String, clazz: Class<T>): T? {
        val value: String = getString(key)
        if (TextUtils.isEmpty(value)) {
            return null
        }
        return Gson().fromJson(value, clazz)
    }

    /**
     * A TypeToken keeps generic arguments, such as the element type of a list, that a plain Class
     * loses.
     */
    fun <T> getObject(key: String, clazz: TypeToken<T>): T? {
        val value: String = getString(key)
        if (TextUtils.isEmpty(value)) {
            return null
        }
        return Gson().fromJson(value, clazz.type)
    }

    /**
     * A null obj is stored as the text null, which getObject parses back to null.
     */
    fun <T> putObject(key: String, obj: T?) {
        put(key, Gson().toJson(obj))
    }

    fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    fun clear() {
        sharedPreferences.edit().clear().apply()
    }

    companion object {
        /**
         * Every instance opens this same file, whichever Context it is given.
         */
        private const val DEFAULT_SP_NAME = "st_sp_utils"
    }
}
