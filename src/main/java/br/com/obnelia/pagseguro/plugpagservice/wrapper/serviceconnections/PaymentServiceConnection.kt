/*
 * Turns the post-operation reply into a transaction result. It copies the message, error code,
 * transaction identifiers, date and time, card details, amount, balance and related string extras,
 * plus the integer result code. The event and printer listeners are only passed up to the parent
 * class and are never called here. Replies with any other action leave result untouched.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.content.Intent
import android.os.Message

import br.com.obnelia.pagseguro.plugpagservice.wrapper.Logger
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrinterListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult

open class PaymentServiceConnection(
        message: Message,
        listener: PlugPagEventListener? = null,
        printerListener: PlugPagPrinterListener? = null) : SynchronousServiceConnection<PlugPagTransactionResult>(
        message, listener, printerListener) {
    override fun handleMessage(message: Message?) {
        val intent = message?.obj as Intent

        if (PlugPag.ACTION_POST_OPERATION == intent.action) {
            Logger.log("[${this::class.java.simpleName}] Decrementing latch")

            // Unlike the other connections, this one reads the extras null-safely. If there are no
            // extras, every string field becomes null and the result code falls back to 0 through
            // the elvis default.
            val answer = intent.extras
            // The arguments are positional, so their order must match the parameter order of the
            // PlugPagTransactionResult constructor.
            result = PlugPagTransactionResult(answer?.getString("PP_MESSAGE"),
                    answer?.getString("PP_ERROR_CODE"),
                    answer?.getString("PP_TRANSACTION_CODE"),
                    answer?.getString("PP_TRANSACTION_ID"),
                    answer?.getString("PP_DATE"),
                    answer?.getString("PP_TIME"),
                    answer?.getString("PP_HOST_NSU"),
                    answer?.getString("PP_CARD_BRAND"),
                    answer?.getString("PP_CARD_BIN"),
                    answer?.getString("PP_CARD_HOLDER"),
                    answer?.getString("PP_USER_REFERENCE"),
                    answer?.getString("PP_TERMINAL_SN"),
                    answer?.getString("PP_AMOUNT"),
                    answer?.getString("PP_ACCOUNT_BALANCE"),
                    answer?.getString("PP_CARD_APPLICATION"),
                    answer?.getString("PP_CARD_CRYPTOGRAM"),
                    answer?.getString("PP_LABEL"),
                    answer?.getString("PP_CARD_HOLDER_NAME"),
                    answer?.getString("PP_CARD_HOLDER_NAME_EXT"),
                    answer?.getInt("PP_RESULT") ?: 0)
        }
    }
}
