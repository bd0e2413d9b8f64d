package com.galvivo.jaqueline

/**
 * Tipo de conteúdo padrão (null) para os itens de uma lista da Library.
 */
object NullItemContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null, for every item.
     */
    override fun invoke(it: Any?): Nothing? = null
}
