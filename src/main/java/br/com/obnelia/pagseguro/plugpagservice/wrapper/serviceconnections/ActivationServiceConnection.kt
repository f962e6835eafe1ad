/*
 * Converts the post-operation reply into an initialization result that holds the PP_RESULT code
 * and the optional PP_ERROR_CODE and PP_MESSAGE strings. Replies with any other action set nothing
 * here.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.content.Intent
import android.os.Message

import br.com.obnelia.pagseguro.plugpagservice.wrapper.Logger
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInitializationResult

class ActivationServiceConnection(
        message: Message,
        listener: PlugPagEventListener? = null) : SynchronousServiceConnection<PlugPagInitializationResult>(
        message, listener) {
    override fun handleMessage(message: Message?) {
        val intent = message?.obj as Intent

        if (PlugPag.ACTION_POST_OPERATION == intent.action) {
            Logger.log("[${this::class.java.simpleName}] Decrementing latch")

            // A missing PP_RESULT reads as 0, while a missing error code or message stays null in
            // the result.
            val result = intent.getIntExtra("PP_RESULT", 0)
            val errorCode = intent.getStringExtra("PP_ERROR_CODE")
            // This local shadows the method's message parameter, so from here on message is the
            // reply text and not the Message.
            val message = intent.getStringExtra("PP_MESSAGE")
            this.result = PlugPagInitializationResult(result, errorCode, message)
        }
    }
}
