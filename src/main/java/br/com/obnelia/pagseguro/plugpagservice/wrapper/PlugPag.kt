/*
 * Wraps each terminal operation as a call to an external bound service that returns a result.
 * Every method builds an explicit Intent for the service component, attaches identification and
 * request data, and sends that Intent as the payload of a Message whose what field is the
 * operation code. A connection object specific to the operation holds the Message and gives its
 * incoming Messenger as the reply address. Each method binds, waits in await(), unbinds and only
 * then reads the result, so these steps must stay in that order. The listener and printer-layout
 * fields are shared state, read anew at each call.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Message

import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.AbortServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.ActivationServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.InstallmentCalculationServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.InvalidateAuthenticationServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.NFCServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.PaymentServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.PrinterServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.QueryTransactionServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.SimpleServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.VoidPaymentServiceConnection

/**
 * Every request to the main service carries appIdentification, while the NFC methods send only
 * card data. No connection is kept between calls, because each operation binds and unbinds its
 * own.
 */
class PlugPag(
    val context: Context,
    val appIdentification: PlugPagAppIdentification
) : IPlugPagWrapper {

    /**
     * Falls back to a fixed default identification when the caller supplies none.
     */
    constructor(context: Context) : this(context, PlugPagAppIdentification("131", "1321"))

    /**
     * Both listeners stay null until their setters run and are passed unchanged to each new
     * connection, so an operation started before a setter runs gets null.
     */
    private var mListener: PlugPagEventListener? = null
    private var mPrinterListener: PlugPagPrinterListener? = null

    /**
     * When this is null, doPayment sends a newly constructed default layout instead; no other
     * operation sends a layout.
     */
    private var mPlugPagCustomPrinterLayout: PlugPagCustomPrinterLayout? = null

    /**
     * Sends the activation data with identification under OPERATION_ACTIVATE. deactivate follows
     * the same path with OPERATION_DEACTIVATE and the same connection type, so both return the
     * same result type.
     */
    override fun initializeAndActivatePinpad(
        activationData: PlugPagActivationData
    ): PlugPagInitializationResult {
        val intent = createServiceIntent()
            .put(appIdentification)
            .put(activationData)

        // The same Intent serves as the bind target and as msg.obj, so the request data travels
        // inside the message too. arg1 and arg2 are always 0 and no local Handler target is set.
        val msg = Message.obtain(null, OPERATION_ACTIVATE, 0, 0, intent)
        val connection = ActivationServiceConnection(msg, mListener)
        // replyTo is a Messenger, and this one belongs to the connection, so the service's answer
        // is addressed back to it; it is set before binding so the Message already carries it.
        msg.replyTo = connection.incoming

        // BIND_AUTO_CREATE starts the service if it is not already running.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        // The result is read only after await() returns and the binding is released; unbinding
        // before await would drop the binding while the operation is still under way.
        connection.await()
        context.unbindService(connection)

        return connection.result
    }

    /**
     * Returns nothing, because the reply is only waited for and never inspected.
     */
    override fun invalidateAuthentication() {
        val intent = createServiceIntent().put(appIdentification)

        val msg = Message.obtain(null, OPERATION_INVALIDATE_AUTHENTICATION, 0, 0, intent)

        val connection = InvalidateAuthenticationServiceConnection(msg)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        connection.await()
        context.unbindService(connection)
    }

    /**
     * The generic SimpleServiceConnection carries plain values, so the caller must cast result to
     * the expected type.
     */
    override fun isAuthenticated(): Boolean {
        val intent = createServiceIntent().put(appIdentification)

        val msg = Message.obtain(null, OPERATION_CHECK_AUTHENTICATION, 0, 0, intent)

        val connection = SimpleServiceConnection<Boolean>(msg)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        connection.await()
        context.unbindService(connection)

        // The cast throws if the reply leaves result null or of a type other than Boolean.
        return connection.result as Boolean
    }

    override fun deactivate(activationData: PlugPagActivationData): PlugPagInitializationResult {
        val intent = createServiceIntent()
                .put(appIdentification)
                .put(activationData)

        val msg = Message.obtain(null, OPERATION_DEACTIVATE, 0, 0, intent)

        val connection = ActivationServiceConnection(msg, mListener)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        connection.await()
        context.unbindService(connection)

        return connection.result
    }

    /**
     * The payment request carries identification, payment data and a printer layout. Both the
     * event and printer listeners are handed to the connection.
     */
    override fun doPayment(paymentData: PlugPagPaymentData): PlugPagTransactionResult {
        val intent = createServiceIntent()
            .put(appIdentification)
            .put(paymentData)
            .put(mPlugPagCustomPrinterLayout ?: PlugPagCustomPrinterLayout())

        val msg = Message.obtain(null, OPERATION_PAYMENT, 0, 0, intent)
        val connection = PaymentServiceConnection(msg, mListener, mPrinterListener)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        connection.await()
        context.unbindService(connection)

        return connection.result
    }

    /**
     * saleValue goes in as a raw string extra under PP_PAYMENT_AMOUNT rather than through put, so
     * no parsing or checking happens here.
     */
    override fun calculateInstallments(saleValue: String): Array<String> {
        val intent = createServiceIntent()
                .put(appIdentification)
                .putExtra("PP_PAYMENT_AMOUNT", saleValue)

        val msg = Message.obtain(null, OPERATION_CALCULATE_INSTALLMENTS, 0, 0, intent)

        val connection = InstallmentCalculationServiceConnection(msg)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        connection.await()

        context.unbindService(connection)

        return connection.result
    }

    /**
     * The void request mirrors doPayment but sends no printer layout.
     */
    override fun voidPayment(voidData: PlugPagVoidData): PlugPagTransactionResult {
        val intent = createServiceIntent()
                .put(appIdentification)
                .put(voidData)

        // OPERATION_REFUND has the same value, 2, as OPERATION_NFC_READ; they do not clash because
        // the two go to different service components.
        val msg = Message.obtain(null, OPERATION_REFUND, 0, 0, intent)

        val connection = VoidPaymentServiceConnection(msg, mListener, mPrinterListener)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        connection.await()
        context.unbindService(connection)

        return connection.result
    }

    /**
     * Sends only identification; the transaction comes back through the connection's result.
     */
    override fun getLastApprovedTransaction(): PlugPagTransactionResult {
        val intent = createServiceIntent().put(appIdentification)

        val msg = Message.obtain(null, OPERATION_QUERY_LAST_APPROVED_TRANSACTION, 0, 0, intent)

        val connection = QueryTransactionServiceConnection(msg)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        connection.await()
        context.unbindService(connection)

        return connection.result
    }

    /**
     * The library version and the application code use identical plumbing and differ only in
     * operation code; the same cast rule as isAuthenticated applies to String.
     */
    override fun getLibVersion(): String {
        val intent = createServiceIntent().put(appIdentification)

        val msg = Message.obtain(null, OPERATION_GET_LIB_VERSION, 0, 0, intent)

        val connection = SimpleServiceConnection<String>(msg)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        connection.await()
        context.unbindService(connection)

        return connection.result as String
    }

    override fun getApplicationCode(): String {
        val intent = createServiceIntent().put(appIdentification)

        val msg = Message.obtain(null, OPERATION_GET_APPLICATION_CODE, 0, 0, intent)

        val connection = SimpleServiceConnection<String>(msg)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        connection.await()
        context.unbindService(connection)

        return connection.result as String
    }

    /**
     * Abort is itself a separate bound-service call, and it passes only the event listener, not
     * the printer listener.
     */
    override fun abort(): PlugPagAbortResult {
        val intent = createServiceIntent().put(appIdentification)

        val msg = Message.obtain(null, OPERATION_ABORT, 0, 0, intent)

        val connection = AbortServiceConnection(msg, mListener)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        connection.await()
        context.unbindService(connection)

        return connection.result
    }

    /**
     * Both reprint methods and printFromFile share PrinterServiceConnection; they differ only in
     * operation code and, for printFromFile, in the printer data attached.
     */
    override fun reprintCustomerReceipt(): PlugPagPrintResult {
        val intent = createServiceIntent().put(appIdentification)

        val msg = Message.obtain(null, OPERATION_REPRINT_CUSTOMER_RECEIPT, 0, 0, intent)

        val connection = PrinterServiceConnection(msg, mListener, mPrinterListener)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        connection.await()
        context.unbindService(connection)

        return connection.result
    }

    override fun reprintStablishmentReceipt(): PlugPagPrintResult {
        val intent = createServiceIntent().put(appIdentification)

        val msg = Message.obtain(null, OPERATION_REPRINT_STABLISHMENT_RECEIPT, 0, 0, intent)

        val connection = PrinterServiceConnection(msg, mListener, mPrinterListener)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        connection.await()
        context.unbindService(connection)

        return connection.result
    }

    /**
     * The NFC calls target the NearFieldService component and send card data without app
     * identification; read and write differ only in operation code.
     */
    override fun readFromNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult {
        val intent = createNFCServiceIntent().put(cardData)

        val msg = Message.obtain(null, OPERATION_NFC_READ, 0, 0, intent)

        val connection = NFCServiceConnection(msg)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        connection.await()
        context.unbindService(connection)

        return connection.result
    }

    override fun writeToNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult {
        val intent = createNFCServiceIntent().put(cardData)

        val msg = Message.obtain(null, OPERATION_NFC_WRITE, 0, 0, intent)

        val connection = NFCServiceConnection(msg)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        connection.await()
        context.unbindService(connection)

        return connection.result
    }

    /**
     * Sets a listener on PlugPag in order to get notified about process states
     */
    fun setEventListener(listener: PlugPagEventListener) {
        mListener = listener
    }

    /**
     * Like the event listener, this affects only operations started after the call.
     */
    fun setPrinterListener(listener: PlugPagPrinterListener) {
        mPrinterListener = listener
    }

    /**
     * Stored for later doPayment calls, the only method that reads it.
     */
    fun setPlugPagCustomPrinterLayout(plugPagCustomPrinterLayout: PlugPagCustomPrinterLayout) {
        mPlugPagCustomPrinterLayout = plugPagCustomPrinterLayout
    }

    override fun printFromFile(printerData: PlugPagPrinterData): PlugPagPrintResult {
        val intent = createServiceIntent().put(appIdentification).put(printerData)

        val msg = Message.obtain(null, OPERATION_PRINT, 0, 0, intent)

        val connection = PrinterServiceConnection(msg, mListener, mPrinterListener)
        msg.replyTo = connection.incoming

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        connection.await()
        context.unbindService(connection)

        return connection.result
    }

    companion object {

        /**
         * The main service and the NFC service share a package but are distinct classes, so each
         * needs its own ComponentName.
         */
        const val SERVICE_PACKAGE_NAME = "br.com.obnelia.pagseguro.plugpagservice"
        const val SERVICE_CLASS_NAME = "br.com.obnelia.pagseguro.plugpagservice.payment.PlugPagService"

        const val ACTION_PRE_OPERATION = "br.com.obnelia.pagseguro.PLUG_PAG_PRE_OPERATION_ACTION"
        const val ACTION_POST_OPERATION = "br.com.obnelia.pagseguro.PLUG_PAG_POST_OPERATION_ACTION"
        const val ACTION_UPDATE = "br.com.obnelia.pagseguro.PLUG_PAG_UPDATE_ACTION"

        const val NFC_SERVICE_PACKAGE_NAME = "br.com.obnelia.pagseguro.plugpagservice"
        const val NFC_SERVICE_CLASS_NAME = "br.com.obnelia.pagseguro.plugpagservice.nfc.NearFieldService"

        /**
         * Operation codes are read per target service: values 1 and 2 are reused by the NFC pair,
         * which go to NearFieldService rather than PlugPagService.
         */
        const val OPERATION_PAYMENT = 1
        const val OPERATION_NFC_WRITE = 1
        const val OPERATION_NFC_READ = 2
        const val OPERATION_REFUND = 2
        const val OPERATION_GET_USER_DATA = 3
        const val OPERATION_ACTIVATE = 4
        const val OPERATION_DEACTIVATE = 5
        const val OPERATION_GET_READER_INFOS = 6
        const val OPERATION_REPRINT_CUSTOMER_RECEIPT = 7
        const val OPERATION_INVALIDATE_AUTHENTICATION = 8
        const val OPERATION_CALCULATE_INSTALLMENTS = 9
        const val OPERATION_CHECK_AUTHENTICATION = 10
        const val OPERATION_GET_LIB_VERSION = 11
        const val OPERATION_GET_APPLICATION_CODE = 12
        const val OPERATION_ABORT = 13
        const val OPERATION_REPRINT_STABLISHMENT_RECEIPT = 15
        const val OPERATION_PRINT = 16
        const val OPERATION_QUERY_LAST_APPROVED_TRANSACTION = 17

        const val TYPE_CREDITO = 1
        const val TYPE_DEBITO = 2
        const val TYPE_VOUCHER = 3

        /**
         * These are success markers exposed for callers, one numeric and one a four-character
         * string.
         */
        const val RET_OK = 0
        const val ERROR_CODE_OK = "0000"

        const val INSTALLMENT_TYPE_A_VISTA = 1
        const val INSTALLMENT_TYPE_PARC_VENDEDOR = 2
        const val INSTALLMENT_TYPE_PARC_COMPRADOR = 3

        /**
         * A new explicit Intent is built for each call, so extras from one operation never carry
         * over to the next; bindService also needs an explicit component since Android 5.0.
         */
        private fun createServiceIntent(): Intent {
            return Intent().apply {
                component = ComponentName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME)
            }
        }

        private fun createNFCServiceIntent(): Intent {
            return Intent().apply {
                component = ComponentName(NFC_SERVICE_PACKAGE_NAME, NFC_SERVICE_CLASS_NAME)
            }
        }

    }

}
