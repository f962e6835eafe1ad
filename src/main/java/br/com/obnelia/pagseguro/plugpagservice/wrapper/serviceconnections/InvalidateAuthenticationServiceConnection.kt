/*
 * Handles a reply that carries no data. The result type is Unit, and on the post-operation intent
 * handleMessage only logs and never assigns result.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.content.Intent
import android.os.Message

import br.com.obnelia.pagseguro.plugpagservice.wrapper.Logger
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag

class InvalidateAuthenticationServiceConnection(message: Message) : SynchronousServiceConnection<Unit>(message) {
    override fun handleMessage(message: Message?) {
        val intent = message?.obj as Intent

        if (PlugPag.ACTION_POST_OPERATION == intent.action) {
            Logger.log("[${this::class.java.simpleName}] Decrementing latch")
        }
    }
}
