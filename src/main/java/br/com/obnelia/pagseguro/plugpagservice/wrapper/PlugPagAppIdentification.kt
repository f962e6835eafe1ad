package br.com.obnelia.pagseguro.plugpagservice.wrapper

import java.io.Serializable

/**
 * POJO class designed to hold the Application ID/Name and the Application version.
 * <p>
 *     <ul>
 *          <li> String name - The Application name/ID </li>
 *          <li> String version - The Application version </li>
 *     </ul>
 * </p>
 */
data class PlugPagAppIdentification(val name: String, val version: String) : Serializable {

}
