package br.com.obnelia.pagseguro.plugpagservice.wrapper

import java.io.Serializable

/**
 * POJO class to encapsulate the results of an internal callback from the lib.
 *
 * <p>
 *     <ul>
 *         <li>int result - Return status code of the function.</li>
 *         <li>String errorCode - Value associated to the error code, null when the service sends none</li>
 *         <li>String errorMessage - Message associate to an error code, to better identify the error; null when the service sends none</li>
 *     </ul>
 * </p>
 *
 */
data class PlugPagInitializationResult(val result: Int, val errorCode: String?, val errorMessage: String?) : Serializable {

}
