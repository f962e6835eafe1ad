/*
 * Runtime exception whose four constructors all pass through the message-and-cause one, leaving
 * any part not given as null.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.exception

open class PlugPagException : RuntimeException {
    constructor(): this(null, null)

    constructor(message: String): this(message, null)

    constructor(cause: Throwable): this(null, cause)

    constructor(message: String?, cause: Throwable?): super(message, cause)
}
