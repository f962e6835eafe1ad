/*
 * Waits for one operation whose outcome is a single PP_RESULT extra, and exposes that extra
 * unconverted as the typed result.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.content.Intent
import android.os.Message
import br.com.obnelia.pagseguro.plugpagservice.wrapper.Logger
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag

class SimpleServiceConnection<T : Any>(message: Message) :
        SynchronousServiceConnection<T>(message) {
    override fun handleMessage(message: Message?) {
        val intent = message?.obj as Intent

        when (intent.action) {
            PlugPag.ACTION_POST_OPERATION -> {
                Logger.log(String.format("[%s] Decrementing latch", javaClass.simpleName))
                // The cast to T is unchecked because T is erased, so a mismatched PP_RESULT type
                // fails only where the caller reads result.
                intent.extras.get("PP_RESULT").run { result = this as T }
            }
        }
    }
}
