/*
 * Declares an empty class with no members, state or behavior.
 */
package com.auto.cloud.storage

class FloatCache
