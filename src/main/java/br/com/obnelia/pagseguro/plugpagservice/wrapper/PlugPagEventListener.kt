package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * Generic interface to be implemented for the received Events
 */
interface PlugPagEventListener {

    /**
     * Method called when an Event is received.
     *
     * @param data - POJO data with the received Event.
     */
    fun onEvent(data: PlugPagEventData)
}
