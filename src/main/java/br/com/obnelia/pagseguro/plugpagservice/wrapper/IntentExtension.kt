/*
 * Extension overloads copy the fields of a request object into an Intent's extras under fixed PP_
 * keys. Each overload returns the same Intent, so calls can be chained, for example
 * intent.put(appId).put(paymentData). Overloads that use the same key name share it: the payment
 * and void overloads both write PP_PRINT_RECEIPT, so whichever call comes later wins.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import android.content.Intent

import java.io.Serializable

fun Intent.put(appIdentification: PlugPagAppIdentification): Intent {
    putExtra("PP_APP_NAME", appIdentification.name)
    putExtra("PP_APP_VERSION", appIdentification.version)
    return this
}

fun Intent.put(activationData: PlugPagActivationData): Intent {
    putExtra("PP_ACTIVATE_CODE", activationData.activationCode)
    return this
}

fun Intent.put(paymentData: PlugPagPaymentData): Intent {
    // The device name and type are fixed constants, written for every payment no matter what
    // paymentData holds.
    putExtra("PP_DEVICE_NAME", "Pax")
    putExtra("PP_DEVICE_TYPE", 3)
    putExtra("PP_PAYMENT_TYPE", paymentData.type)
    putExtra("PP_PAYMENT_AMOUNT", paymentData.amount)
    putExtra("PP_PAYMENT_INSTALLMENTS", paymentData.installments)
    putExtra("PP_PAYMENT_INSTALLMENT_TYPE", paymentData.installmentType)
    putExtra("PP_PAYMENT_USER_REFERENCE", paymentData.userReference)
    putExtra("PP_PRINT_RECEIPT", paymentData.printReceipt)
    return this
}

fun Intent.put(voidData: PlugPagVoidData): Intent {
    putExtra("PP_TRANSACTION_CODE", voidData.transactionCode)
    putExtra("PP_TRANSACTION_ID", voidData.transactionId)
    putExtra("PP_PRINT_RECEIPT", voidData.printReceipt)
    return this
}

/**
 * With a null layout every ?. read yields null, so all eight dialog keys are still written, each
 * holding null rather than being left out.
 */
fun Intent.put(plugPagCustomPrinterLayout: PlugPagCustomPrinterLayout?): Intent {
    putExtra("PP_PRINTER_DIALOG_BACKGROUND", plugPagCustomPrinterLayout?.windowBackgoundColor)
    putExtra("PP_PRINTER_DIALOG_BUTTON_COLOR", plugPagCustomPrinterLayout?.buttonBackgroundColor)
    putExtra("PP_PRINTER_DIALOG_CONFIRM_TEXT", plugPagCustomPrinterLayout?.confirmText)
    putExtra("PP_PRINTER_DIALOG_CONFIRM_TEXT_COLOR", plugPagCustomPrinterLayout?.confirmTextColor)
    putExtra("PP_PRINTER_DIALOG_DECLINE_TEXT", plugPagCustomPrinterLayout?.cancelText)
    putExtra("PP_PRINTER_DIALOG_DECLINE_TEXT_COLOR", plugPagCustomPrinterLayout?.cancelTextColor)
    putExtra("PP_PRINTER_DIALOG_TITLE_TEXT", plugPagCustomPrinterLayout?.title)
    putExtra("PP_PRINTER_DIALOG_TITLE_COLOR", plugPagCustomPrinterLayout?.titleColor)
    return this
}

fun Intent.put(printerData: PlugPagPrinterData): Intent {
    putExtra("PP_PATH", printerData.filePath)
    putExtra("PP_QUALITY", printerData.printerQuality)
    putExtra("PP_STEP", printerData.step)
    return this
}

fun Intent.put(dataCard: PlugPagNearFieldCardData): Intent {
    putExtra("PP_NFC_START_SLOT", dataCard.startSlot)
    putExtra("PP_NFC_END_SLOT", dataCard.endSlot)
    putExtra("PP_NFC_TIME_OUT_READ", dataCard.timeOutRead)
    // The cast selects the Serializable overload of putExtra, and it throws ClassCastException at
    // runtime if slots is not Serializable.
    putExtra("PP_NFC_SLOTS", dataCard.slots as Serializable)
    return this
}
