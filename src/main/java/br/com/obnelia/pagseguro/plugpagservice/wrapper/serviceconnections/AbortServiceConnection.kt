/*
 * Turns the service's reply into an abort result. Only a reply whose intent carries the
 * post-operation action is used: its PP_RESULT integer is wrapped in a PlugPagAbortResult and
 * stored in the inherited result property, and any other reply leaves result unset.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.content.Intent
import android.os.Message

import br.com.obnelia.pagseguro.plugpagservice.wrapper.Logger
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagAbortResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventListener

open class AbortServiceConnection(
        message: Message,
        listener: PlugPagEventListener? = null) : SynchronousServiceConnection<PlugPagAbortResult>(
        message, listener) {
    override fun handleMessage(message: Message?) {
        val intent = message?.obj as Intent

        if (PlugPag.ACTION_POST_OPERATION == intent.action) {
            Logger.log("[${this::class.java.simpleName}] Decrementing latch")

            val answer = intent.extras
            // Bundle.getInt returns 0 when PP_RESULT is absent.
            val result = answer.getInt("PP_RESULT")
            
            this.result = PlugPagAbortResult(result)
        }
    }
}
