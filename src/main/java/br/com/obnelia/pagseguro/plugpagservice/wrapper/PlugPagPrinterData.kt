package br.com.obnelia.pagseguro.plugpagservice.wrapper

import java.io.Serializable

/** Parameters to print a file. */
data class PlugPagPrinterData(
        /** Path of the file to be printed. */
        val filePath: String,
        /** Printer quality. */
        val printerQuality: Int,
        /** Printer step. */
        val step: Int
) : Serializable
