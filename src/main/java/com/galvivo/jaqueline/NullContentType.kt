/*
 * A shared function that ignores its argument and always returns null.
 */
package com.galvivo.jaqueline

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
