/*
 * Timber debug tree whose log tags put the caller's line number and method name before the default
 * class tag.
 */
package com.belrevia.toozglass.util

import timber.log.Timber

class TTree : Timber.DebugTree() {

    override fun createStackElementTag(element: StackTraceElement): String? {
        return String.format("[L:%s] [M:%s] [C:%s]",
                element.lineNumber,
                element.methodName,
                super.createStackElementTag(element))
    }

}
