/*
 * Sends a single request message to the service as soon as the binding is made, then dispatches
 * each reply through a fixed sequence of hooks on the main looper. For each reply the order is
 * onPreHandleMessage, then onPreOperation for pre-operation intents, then the subclass
 * handleMessage, then onPostHandleMessage, and last onPostOperation for post-operation intents.
 * Because of this order, onPostOperation always runs after handleMessage has had the chance to
 * store its result.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag

abstract class BaseServiceConnection(val message: Message) : ServiceConnection {
    // Handles incoming messages from the service
    val incoming = Messenger(object : Handler(Looper.getMainLooper()) {
        // This runs on the main thread, so replies are handled only while that thread is free; a
        // caller that blocks the main thread waiting for a reply would stop this from ever
        // running.
        override fun handleMessage(messageBack: Message?) {
            val messageBackIntent = messageBack?.obj as Intent

            onPreHandleMessage(messageBack)

            if (PlugPag.ACTION_PRE_OPERATION == messageBackIntent.action) {
                onPreOperation(messageBack)
            }

            this@BaseServiceConnection.handleMessage(messageBack)

            onPostHandleMessage(messageBack)

            if (PlugPag.ACTION_POST_OPERATION == messageBackIntent.action) {
                onPostOperation(messageBack)
            }
        }
    })

    override fun onServiceConnected(name: ComponentName?,
                                    service: IBinder?) {
        val messageToService = Messenger(service)

        messageToService.send(message)
    }

    internal open fun onPreHandleMessage(message: Message?) {

    }

    protected abstract fun handleMessage(message: Message?)

    internal open fun onPostHandleMessage(message: Message?) {

    }

    internal open fun onPreOperation(message: Message?) {

    }

    internal open fun onPostOperation(message: Message?) {

    }

    override fun onServiceDisconnected(name: ComponentName?) {

    }
}
