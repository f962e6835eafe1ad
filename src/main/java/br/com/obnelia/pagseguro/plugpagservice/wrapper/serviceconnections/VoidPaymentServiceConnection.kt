package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.os.Message

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrinterListener

/**
 * A void answers with the same post-operation extras as a payment, so the payment mapping builds
 * its result.
 */
class VoidPaymentServiceConnection(
        message: Message,
        listener: PlugPagEventListener? = null,
        printerListener: PlugPagPrinterListener? = null) :
        PaymentServiceConnection(message, listener, printerListener)
