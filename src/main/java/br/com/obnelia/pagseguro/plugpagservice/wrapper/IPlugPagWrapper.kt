/*
 * Defines the contract for a client of the PlugPag service: authentication state and pinpad
 * activation, version and code queries, payments, voids and aborts, receipt reprints, file
 * printing, and NFC card reads and writes. Each request is passed as a data object and answered
 * with a result object. Every method carries @Throws(InterruptedException::class), so Java callers
 * must catch or declare that checked exception.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

interface IPlugPagWrapper {

    @Throws(InterruptedException::class)
    fun isAuthenticated(): Boolean

    @Throws(InterruptedException::class)
    fun initializeAndActivatePinpad(activationData: PlugPagActivationData): PlugPagInitializationResult

    @Throws(InterruptedException::class)
    fun deactivate(activationData: PlugPagActivationData): PlugPagInitializationResult

    @Throws(InterruptedException::class)
    fun invalidateAuthentication()

    @Throws(InterruptedException::class)
    fun getLibVersion(): String

    @Throws(InterruptedException::class)
    fun getApplicationCode(): String

    @Throws(InterruptedException::class)
    fun doPayment(paymentData: PlugPagPaymentData): PlugPagTransactionResult

    /**
     * The sale value arrives as a String and the installment options come back as strings, so any
     * parsing or formatting is left to the implementation and the caller.
     */
    @Throws(InterruptedException::class)
    fun calculateInstallments(saleValue: String): Array<String>

    @Throws(InterruptedException::class)
    fun reprintCustomerReceipt(): PlugPagPrintResult

    @Throws(InterruptedException::class)
    fun reprintStablishmentReceipt(): PlugPagPrintResult

    @Throws(InterruptedException::class)
    fun voidPayment(voidData: PlugPagVoidData): PlugPagTransactionResult

    @Throws(InterruptedException::class)
    fun abort(): PlugPagAbortResult

    @Throws(InterruptedException::class)
    fun getLastApprovedTransaction(): PlugPagTransactionResult

    @Throws(InterruptedException::class)
    fun printFromFile(printerData: PlugPagPrinterData): PlugPagPrintResult

    @Throws(InterruptedException::class)
    fun readFromNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult

    @Throws(InterruptedException::class)
    fun writeToNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult
}
