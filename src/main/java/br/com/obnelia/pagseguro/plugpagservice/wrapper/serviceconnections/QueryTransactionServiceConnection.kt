/*
 * Reuses PaymentServiceConnection for transaction queries, with no event or printer listener.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.os.Message

class QueryTransactionServiceConnection(message: Message) :
        PaymentServiceConnection(message, null, null)
