/*
 * Lets a caller block in await until the first post-operation reply counts down the one-shot
 * latch. Reading result before handleMessage has assigned it throws, because the property is
 * lateinit.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.os.Message

import java.util.concurrent.CountDownLatch

abstract class NFCSynchronousServiceConnection<RESULT : Any>(message: Message) : BaseServiceConnection(message) {
    private val mLatch by lazy { CountDownLatch(1) }
    internal lateinit var result: RESULT

    override fun onPostOperation(message: Message?) {
        super.onPostOperation(message)

        mLatch.countDown()
    }

    fun await() {
        mLatch.await()
    }
}
