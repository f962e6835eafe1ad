/*
 * Stores the PP_INSTALLMENTS array from the service's post-operation reply as the result. Replies
 * with any other action are ignored.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.content.Intent
import android.os.Message

import br.com.obnelia.pagseguro.plugpagservice.wrapper.Logger
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag

class InstallmentCalculationServiceConnection(message: Message) : SynchronousServiceConnection<Array<String>>(message) {
    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(message: Message?) {
        val intent = message?.obj as Intent

        if (PlugPag.ACTION_POST_OPERATION == intent.action) {
            Logger.log("[${this::class.java.simpleName}] Decrementing latch")

            result = intent.extras
                    .get("PP_INSTALLMENTS") as Array<String>
        }
    }
}
