/*
 * One stateless function object, reached through INSTANCE, maps any item, null included, to null.
 */
package com.galvivo.jaqueline

// Default per-item function for a list: always yields null.
class HomeViewItemsDefault : Function1<Any?, Nothing?> {

    override fun invoke(item: Any?): Nothing? {
        return null
    }

    /**
     * The function holds no state, so every caller shares this one instance, and JvmField exposes
     * it as a plain static field.
     */
    companion object {
        @JvmField
        val INSTANCE = HomeViewItemsDefault()
    }
}
