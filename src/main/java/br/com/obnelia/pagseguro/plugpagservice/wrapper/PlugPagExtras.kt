package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * Helper object holding the keys of the data exchanged with the lib
 */
object PlugPagExtras {

    /**
     * Activation code for the PlugPag
     */
    const val ACTIVATE_CODE: String = "PP_ACTIVATE_CODE"

    /**
     * Parameter used to pass the action for the PIN-pad.
     */
    const val ACTION: String = "PP_ACTION"

    /**
     * Parameter of the payment amount
     */
    const val AMOUNT: String = "PP_AMOUNT"

    /**
     * Parameter of the name application
     */
    const val APP_NAME: String = "PP_APP_NAME"

    /**
     * Parameter of the name of application version
     */
    const val APP_VERSION: String = "PP_APP_VERSION"

    /**
     * Parameter to check if the payment was successful
     */
    const val AUTHENTICATED: String = "PP_AUTHENTICATED"

    /**
     * Parameter to identify the card application used in the payment.
     */
    const val CARD_APPLICATION: String = "PP_CARD_APPLICATION"

    /**
     * Parameter of the card BIN
     */
    const val CARD_BIN: String = "PP_CARD_BIN"

    /**
     * Identifier of the card brand
     */
    const val CARD_BRAND: String = "PP_CARD_BRAND"

    /**
     * Parameter card cryptogram
     */
    const val CARD_CRYPTOGRAM: String = "PP_CARD_CRYPTOGRAM"

    /**
     * Parameter of the card holder
     */
    const val CARD_HOLDER: String = "PP_CARD_HOLDER"

    /**
     * Parameter of the card holder name
     */
    const val CARD_HOLDER_NAME: String = "PP_CARD_HOLDER_NAME"

    /**
     * Extended data from the holder name
     */
    const val CARD_HOLDER_NAME_EXT: String = "PP_CARD_HOLDER_NAME_EXT"

    /**
     * Date when the transaction was performed
     */
    const val DATE: String = "PP_DATE"

    /**
     * Parameter to identify the device from the transaction
     */
    const val DEVICE_NAME: String = "PP_DEVICE_NAME"

    /**
     * Parameter to identify the type of the device
     */
    const val DEVICE_TYPE: String = "PP_DEVICE_TYPE"

    /**
     * Parameter to identify the code given from the issue on the PlugPag
     */
    const val ERROR_CODE: String = "PP_ERROR_CODE"

    /**
     * Parameter to identify the message given from the issue on the PlugPag
     */
    const val ERROR_MESSAGE: String = "PP_ERROR_MESSAGE"

    /**
     * Parameter to identify the event code when the Callback is from an Event
     */
    const val EVENT_CODE: String = "PP_CODE"

    /**
     * Parameter that identify the NSU from the server used in the payment
     */
    const val HOST_NSU: String = "PP_HOST_NSU"

    /**
     * Parameter that informs the amount of installments from the payment
     */
    const val INSTALLMENTS: String = "PP_INSTALLMENTS"

    /**
     * Parameter that holds the Kernel EMV data
     */
    const val KERNEL_EMV: String = "PP_KERNEL_EMV"

    /**
     * Parameter that identifies the label
     */
    const val LABEL: String = "PP_LABEL"

    /**
     * Parameter that contains the Message generated from the callback or Event of some action
     */
    const val MESSAGE: String = "PP_MESSAGE"

    /**
     * Parameter that contains the NFC data
     */
    const val NFC_DATA: String = "data"

    /**
     * Parameter that contains the NFC password
     */
    const val NFC_PWD: String = "pwd"

    /**
     * Parameter of the payment amount
     */
    const val PAYMENT_AMOUNT: String = "PP_PAYMENT_AMOUNT"

    /**
     * Parameter that identifies the amount of installments in payment
     */
    const val PAYMENT_INSTALLMENTS: String = "PP_PAYMENT_INSTALLMENTS"

    /**
     * Parameter used to identify the type of installment used in the process
     */
    const val PAYMENT_INSTALLMENT_TYPE: String = "PP_PAYMENT_INSTALLMENT_TYPE"

    /**
     * Parameter that identifies the type of payment
     */
    const val PAYMENT_TYPE: String = "PP_PAYMENT_TYPE"

    /**
     * Parameter that contains the user reference informed from the Payment or refund
     */
    const val PAYMENT_USER_REFERENCE: String = "PP_PAYMENT_USER_REFERENCE"

    /**
     * Parameter used to identify the address
     */
    const val PP_ADDRESS: String = "PP_ADDRESS"

    /**
     * Parameter used to identify the City
     */
    const val PP_CITY: String = "PP_CITY"

    /**
     * Parameter used to identify the Document ID (CNPJ/CPF)
     */
    const val PP_CNPJCPF: String = "PP_CNPJCPF"

    /**
     * Parameter used to identify the company name
     */
    const val PP_COMPANYNAME: String = "PP_COMPANYNAME"

    /**
     * Parameter used to hold the address complement
     */
    const val PP_COMPLEMENT: String = "PP_COMPLEMENT"

    /**
     * Parameter with slots to be written on the NFC card
     */
    const val PP_NFC_DATA_SLOTS: String = "PP_NFC_SLOTS"

    /**
     * Parameter to identify the end slot of the NFC read
     */
    const val PP_NFC_END_SLOT: String = "PP_NFC_END_SLOT"

    /**
     * Parameter with slots of the NFC password on the card
     */
    const val PP_NFC_PWD_SLOTS: String = "PP_NFC_SLOTS"

    /**
     * Parameter of the data returned from the NFC card reading
     */
    const val PP_NFC_RESULT: String = "PP_NFC_RESULT"

    /**
     * Parameter for the data slots in the NFC card
     */
    const val PP_NFC_SLOTS: String = "PP_NFC_SLOTS"

    /**
     * Parameter to identifies where the procedure to read in NFC card will start
     */
    const val PP_NFC_START_SLOT: String = "PP_NFC_START_SLOT"

    /**
     * Parameter to identify the amount of time to wait for the read to timeout
     */
    const val PP_NFC_TIME_OUT_READ: String = "PP_NFC_TIME_OUT_READ"

    /**
     * Parameter used to hold a custom name
     */
    const val PP_NICKNAME: String = "PP_NICKNAME"

    /**
     * Printer Dialog Customization - Background color
     */
    const val PP_PRINTER_DIALOG_BACKGROUND: String = "PP_PRINTER_DIALOG_BACKGROUND"

    /**
     * Printer Dialog Customization - Button background color
     */
    const val PP_PRINTER_DIALOG_BUTTON_COLOR: String = "PP_PRINTER_DIALOG_BUTTON_COLOR"

    /**
     * Printer Dialog Customization - Name of the button confirmation
     */
    const val PP_PRINTER_DIALOG_CONFIRM_TEXT: String = "PP_PRINTER_DIALOG_CONFIRM_TEXT"

    /**
     * Printer Dialog Customization - Name of the confirmation button color
     */
    const val PP_PRINTER_DIALOG_CONFIRM_TEXT_COLOR: String = "PP_PRINTER_DIALOG_CONFIRM_TEXT_COLOR"

    /**
     * Printer Dialog Customization - Text of decline button
     */
    const val PP_PRINTER_DIALOG_DECLINE_TEXT: String = "PP_PRINTER_DIALOG_DECLINE_TEXT"

    /**
     * Printer Dialog Customization - Color of the decline button
     */
    const val PP_PRINTER_DIALOG_DECLINE_TEXT_COLOR: String = "PP_PRINTER_DIALOG_DECLINE_TEXT_COLOR"

    /**
     * Printer Dialog Customization - Title color
     */
    const val PP_PRINTER_DIALOG_TITLE_COLOR: String = "PP_PRINTER_DIALOG_TITLE_COLOR"

    /**
     * Printer Dialog Customization - Title text
     */
    const val PP_PRINTER_DIALOG_TITLE_TEXT: String = "PP_PRINTER_DIALOG_TITLE_TEXT"

    /**
     * Parameter to the printer - file path
     */
    const val PP_PRINTER_FILE_PATH: String = "PP_PATH"

    /**
     * Parameter to the printer - quality
     */
    const val PP_PRINTER_PRINTER_QUALITY: String = "PP_QUALITY"

    /**
     * Parameter to the printer - step
     */
    const val PP_PRINTER_STEP: String = "PP_STEP"

    /**
     * Parameter that identifies the state of the device
     */
    const val PP_STATE: String = "PP_STATE"

    /**
     * Same as {@link #PP_STATE}
     */
    const val STATE: String = "PP_STATE"

    /**
     * Parameter that identifies if a receipt should or not be printed by the device.
     */
    const val PRINT_RECEIPT: String = "PP_PRINT_RECEIPT"

    /**
     * Parameter that identifies if a Operation was or not successful
     */
    const val RESULT: String = "PP_RESULT"

    /**
     * Every key here is matched by its string value, not by the constant name, so changing a
     * string breaks any data written or read under the old one. Several constants resolve to the
     * same string. PP_NFC_DATA_SLOTS, PP_NFC_PWD_SLOTS and PP_NFC_SLOTS are all "PP_NFC_SLOTS",
     * and STATE and PP_STATE are both "PP_STATE". A value put under one of these is read back
     * under any of its twins, and in one key-value map a later put under one replaces an earlier
     * put under another. NFC_DATA and NFC_PWD ("data", "pwd") are the only keys without the "PP_"
     * prefix. AMOUNT and PAYMENT_AMOUNT hold different strings, as do INSTALLMENTS and
     * PAYMENT_INSTALLMENTS and USER_REFERENCE and PAYMENT_USER_REFERENCE, so each pair names two
     * separate entries. This key carries the shared library version.
     */
    const val SHARED_LIBRARY_VERSION: String = "PP_SHARED_LIBRARY_VERSION"

    /**
     * Parameter to identify the serial number of the device
     */
    const val TERMINAL_SN: String = "PP_TERMINAL_SN"

    /**
     * Key for the time value. It is a different string from DATE ("PP_DATE"), so date and time
     * travel under two keys and a reader needs both.
     */
    const val TIME: String = "PP_TIME"

    /**
     * Parameter that identifies the return code of a transaction
     */
    const val TRANSACTION_CODE: String = "PP_TRANSACTION_CODE"

    /**
     * Parameter that identifies the unique transaction ID
     */
    const val TRANSACTION_ID: String = "PP_TRANSACTION_ID"

    /**
     * Reference id with unique association of the reference on the Integrator's software
     */
    const val USER_REFERENCE: String = "PP_USER_REFERENCE"

    /**
     * Custom Action used to update a message generated from the lib.
     */
    const val ACTION_UPDATE: String = "PP_ACTION_UPDATE_MESSAGE"

    /**
     * Extra flag used to identify if the receipt was or not printed.
     */
    const val ACTION_PRINTER_RESULT: String = "PP_ACTION_PRINTER_RESULT"

    /**
     * Current account balance
     */
    const val ACCOUNT_BALANCE: String = "PP_ACCOUNT_BALANCE"
}
