package br.com.obnelia.pagseguro.plugpagservice.wrapper

import java.io.Serializable

/**
 * Result of a payment, a void or a last approved transaction query. Every field but result is
 * null when the service left it out.
 */
data class PlugPagTransactionResult(
        val message: String?,
        val errorCode: String?,
        val transactionCode: String?,
        val transactionId: String?,
        val date: String?,
        val time: String?,
        val hostNsu: String?,
        val cardBrand: String?,
        val bin: String?,
        val holder: String?,
        val userReference: String?,
        val terminalSerialNumber: String?,
        val amount: String?,
        val availableBalance: String?,
        val cardApplication: String?,
        val cardCryptogram: String?,
        val label: String?,
        val holderName: String?,
        val extendedHolderName: String?,
        val result: Int
) : Serializable
