/*
 * Lets a caller block on an asynchronous service operation. Subclasses fill result from the final
 * message, and await returns once onPostOperation counts the latch down. Before that, update
 * messages go to the event listener or to the printer listener, depending on PP_ACTION.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.content.Intent
import android.os.Message
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagExtras
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrinterListener
import java.util.concurrent.CountDownLatch

abstract class SynchronousServiceConnection<RESULT : Any>(
        message: Message,
        val listener: PlugPagEventListener? = null,
        val printerListener: PlugPagPrinterListener? = null
) : BaseServiceConnection(message) {

    /**
     * Reading this before a subclass sets it throws UninitializedPropertyAccessException.
     */
    internal lateinit var result: RESULT
    /**
     * With a count of one, the first onPostOperation releases every waiter, and later countDown
     * calls have no effect.
     */
    private val mLatch: CountDownLatch by lazy { CountDownLatch(1) }

    override fun onPostOperation(message: Message?) {
        super.onPostOperation(message)

        mLatch.countDown()
    }

    override fun onPreHandleMessage(message: Message?) {
        val intent = message?.obj as Intent

        when (intent.action) {
            PlugPag.ACTION_UPDATE -> {
                val customMessage: String? = intent.getStringExtra("PP_MESSAGE")
                val eventCode = intent.getIntExtra("PP_CODE", -3)
                val errorMessage = intent.getStringExtra("PP_ERROR_MESSAGE")
                val result = intent.getIntExtra("PP_RESULT", 0)
                val errorCode = intent.getStringExtra("PP_ERROR_CODE")
                val action = intent.getStringExtra("PP_ACTION")

                // For example, a PP_MESSAGE text with PP_CODE 5 builds the event from the text.
                // Code 16 or 17, or no message, builds it from the code, which defaults to -3.
                if (action == PlugPagExtras.ACTION_UPDATE) {
                    val data =
                            if (customMessage != null && eventCode != 16 && eventCode != 17)
                                    PlugPagEventData(customMessage)
                            else PlugPagEventData(eventCode)
                    listener?.onEvent(data)
                } else {
                    // Any other PP_ACTION counts as a print update. PP_RESULT 0, also its default,
                    // reports success and any other value reports an error.
                    val step = intent.getIntExtra("PP_STEP", -1)
                    val printResult = PlugPagPrintResult(result, errorMessage, errorCode, step)
                    when {
                        result != 0 -> printerListener?.onError(printResult)
                        else -> printerListener?.onSuccess(printResult)
                    }
                }
            }
        }

        super.onPreHandleMessage(message)
    }

    @Throws(InterruptedException::class)
    fun await() {
        // Blocks with no timeout and throws InterruptedException if the waiting thread is
        // interrupted.
        mLatch.await()
    }
}
