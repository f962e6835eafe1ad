package br.com.obnelia.pagseguro.plugpagservice.wrapper

import java.io.Serializable

/** Parameters required to void a transaction. */
data class PlugPagVoidData @JvmOverloads constructor(
    /** Host transaction code. */
    val transactionCode: String,
    /** Transaction ID. */
    val transactionId: String,
    /** Whether the receipt should be printed by the library. */
    val printReceipt: Boolean = false) : Serializable
