/*
 * Holds the activation code sent when activating or deactivating; Serializable.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import java.io.Serializable

data class PlugPagActivationData(
        val activationCode: String
) : Serializable
