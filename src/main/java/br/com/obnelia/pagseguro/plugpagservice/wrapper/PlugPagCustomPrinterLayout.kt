package br.com.obnelia.pagseguro.plugpagservice.wrapper

import java.io.Serializable

/**
 * Layout to be used when interaction with the printer is asked.
 */
class PlugPagCustomPrinterLayout(title: String? = null, titleColor: String? = null, confirmText: String? = null, confirmTextColor: String? = null,
                                 cancelText: String? = null, cancelTextColor: String? = null, windowBackgoundColor: String? = null, buttonBackgroundColor: String? = null) : Serializable {
    /**
     * Set the title to be presented in the pop up for the issue of printing message.
     */
    var title: String? = null

    /**
     * Set the color for the title to be presented in pop up for the issue of printing.
     */
    var titleColor: String? = null

    /**
     * Text for the confirm button.
     */
    var confirmText: String? = null

    /**
     * Color of the text for the confirm button.
     */
    var confirmTextColor: String? = null

    /**
     * Text for the cancel button.
     */
    var cancelText: String? = null

    /**
     * Color of the text for the cancel button.
     */
    var cancelTextColor: String? = null

    /**
     * Color for the background of the pop up window. To change the color of only the buttons see
     * {@link #setButtonBackgroundColor}.
     */
    var windowBackgoundColor: String? = null

    /**
     * Color for the background of the buttons. See {@link #setWindowBackgoundColor} in case you
     * want to change the color of the background of the entire window
     */
    var buttonBackgroundColor: String? = null

    /**
     * Copies each constructor argument into its property. This block must stay below the property
     * declarations: initializers and init blocks run in source order, so moving it above them
     * would let the "= null" initializers overwrite every value. Arguments left out stay null, and
     * every property remains writable after construction.
     */
    init {
        this.title = title
        this.titleColor = titleColor
        this.confirmText = confirmText
        this.confirmTextColor = confirmTextColor
        this.cancelText = cancelText
        this.cancelTextColor = cancelTextColor
        this.windowBackgoundColor = windowBackgoundColor
        this.buttonBackgroundColor = buttonBackgroundColor
    }
}
