package br.com.obnelia.pagseguro.plugpagservice.wrapper

import java.io.Serializable

/**
 * Outcome of a print: the result code (nonzero is an error), the error message and code, and the
 * printer step.
 */
data class PlugPagPrintResult(
        val result: Int,
        val message: String?,
        val errorCode: String?,
        val steps: Int
) : Serializable
