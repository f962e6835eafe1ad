/*
 * Holds the integer status code returned for an abort request; Serializable.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import java.io.Serializable

data class PlugPagAbortResult(
        val result: Int
) : Serializable
