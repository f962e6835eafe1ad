package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * Interface to be implemented to get notified about the printing of receipts
 */
interface PlugPagPrinterListener {

    /**
     * Method called when a print fails.
     */
    fun onError(printerResult: PlugPagPrintResult)

    /**
     * Method called when a print succeeds.
     */
    fun onSuccess(printerResult: PlugPagPrintResult)
}
