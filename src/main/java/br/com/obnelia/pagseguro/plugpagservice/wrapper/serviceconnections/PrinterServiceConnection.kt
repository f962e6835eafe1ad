/*
 * Turns the post-operation broadcast of a print job into a PlugPagPrintResult stored as the
 * synchronous result. The parent class forwards progress updates to the listeners and releases
 * waiters.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.content.Intent
import android.os.Message
import br.com.obnelia.pagseguro.plugpagservice.wrapper.Logger
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrinterListener

open class PrinterServiceConnection(
    message: Message,
    listener: PlugPagEventListener?,
    printerListener: PlugPagPrinterListener?
) : SynchronousServiceConnection<PlugPagPrintResult>(message, listener, printerListener) {
    /**
     * Only ACTION_POST_OPERATION intents set the result, and other actions are ignored here.
     * message must carry an Intent in obj, or the cast throws.
     */
    override fun handleMessage(message: Message?) {
        val intent = message?.obj as Intent

        when (intent.action) {
            PlugPag.ACTION_POST_OPERATION -> {
                Logger.log(String.format("[%s] Decrementing latch", javaClass.simpleName))
                intent.extras.run {
                    // Missing error fields become empty strings, and Bundle.getInt yields 0 for an
                    // absent PP_RESULT or PP_STEP.
                    result =
                            PlugPagPrintResult(
                                    getInt("PP_RESULT"),
                                    getString("PP_ERROR_MESSAGE", ""),
                                    getString("PP_ERROR_CODE", ""),
                                    getInt("PP_STEP")
                            )
                }
            }
        }
    }
}
