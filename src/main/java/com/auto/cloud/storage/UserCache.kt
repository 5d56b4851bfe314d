package com.auto.cloud.storage

/**
 * Declares no members, only the default constructor.
 */
class UserCache
