package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * An event received during an operation: either a message to be shown (customMessage), or only
 * the event code, when the event brings no message to show.
 */
class PlugPagEventData private constructor(val customMessage: String?, val eventCode: Int?) {

    constructor(customMessage: String) : this(customMessage, null)

    constructor(eventCode: Int) : this(null, eventCode)
}
