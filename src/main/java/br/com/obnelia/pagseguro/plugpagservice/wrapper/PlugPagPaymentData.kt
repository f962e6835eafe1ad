package br.com.obnelia.pagseguro.plugpagservice.wrapper

import java.io.Serializable

/** Parameters of a payment. */
data class PlugPagPaymentData @JvmOverloads constructor(
    /** Payment type: PlugPag.TYPE_CREDITO, TYPE_DEBITO or TYPE_VOUCHER. */
    val type: Int,
    /** Amount in cents. */
    val amount: Int,
    /** Installment type: PlugPag.INSTALLMENT_TYPE_A_VISTA, PARC_VENDEDOR or PARC_COMPRADOR. */
    val installmentType: Int,
    /** Number of installments. */
    val installments: Int,
    /** Reference of the payment on the integrator's software. */
    val userReference: String?,
    /** Whether the receipt should be printed by the library. */
    val printReceipt: Boolean = false) : Serializable
