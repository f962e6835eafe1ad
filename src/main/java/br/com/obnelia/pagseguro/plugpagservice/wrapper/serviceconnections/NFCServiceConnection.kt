/*
 * Builds an NFC result from the post-operation reply. The start slot, end slot, per-slot data and
 * result code are read from the extras and stored as result. The parent's latch then lets await
 * callers read that result.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.content.Intent
import android.os.Message

import br.com.obnelia.pagseguro.plugpagservice.wrapper.Logger
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNFCResult

open class NFCServiceConnection(message: Message) : NFCSynchronousServiceConnection<PlugPagNFCResult>(message) {
    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(message: Message?) {
        val intent = message?.obj as Intent

        if (PlugPag.ACTION_POST_OPERATION == intent.action) {
            Logger.log("[${this::class.java.simpleName}] Decrementing latch")

            val answer = intent.extras
            val startSlot = answer.getInt("PP_NFC_START_SLOT")
            val endSlot = answer.getInt("PP_NFC_END_SLOT")
            // The slots arrive as one serialized array, in which each slot is a map from string
            // keys to byte arrays.
            val response = answer.getSerializable("PP_NFC_SLOTS") as Array<HashMap<String, ByteArray>>
            val resultCode = answer.getInt("PP_NFC_RESULT")

            result = PlugPagNFCResult(startSlot, endSlot, response, resultCode)
        }
    }
}
