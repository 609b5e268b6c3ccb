/*
 * Typed SharedPreferences helpers that pick the matching getter or putter from the reified type.
 * Both cover Boolean, Float, Int, Long, String and string sets.
 */
package com.belrevia.toozglass.persistance

import android.content.SharedPreferences

/**
 * A Set default triggers a string set read. For any other unmatched type, the default is returned
 * without reading the key.
 */
inline operator fun <reified T> SharedPreferences.get(key: String, defaultValue: T): T {
    return when (T::class) {
        Boolean::class -> getBoolean(key, defaultValue as Boolean) as T
        Float::class -> getFloat(key, defaultValue as Float) as T
        Int::class -> getInt(key, defaultValue as Int) as T
        Long::class -> getLong(key, defaultValue as Long) as T
        String::class -> getString(key, defaultValue as String) as T
        else -> if (defaultValue is Set<*>){
            getStringSet(key, defaultValue as MutableSet<String?>) as T
        } else defaultValue
    }
}

/**
 * Writes through a fresh editor committed with apply(). An unmatched non-set type applies an empty
 * edit. The receiver is returned for chaining.
 */
inline fun <reified T> SharedPreferences.put(key: String, value: T): SharedPreferences {
    val editor = edit()
    when (T::class) {
        Boolean::class -> editor.putBoolean(key, value as Boolean)
        Float::class -> editor.putFloat(key, value as Float)
        Int::class -> editor.putInt(key, value as Int)
        Long::class -> editor.putLong(key, value as Long)
        String::class -> editor.putString(key, value as String)
        else -> if (value is Set<*>){
            editor.putStringSet(key, value as Set<String>)
        }
    }
    editor.apply()
    return this
}
