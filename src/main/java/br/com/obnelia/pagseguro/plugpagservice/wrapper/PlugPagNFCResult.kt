package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * Result from the operation of a NFC execution, holding the slot range, the slots data and the
 * result code.
 */
class PlugPagNFCResult(startSlot: Int, endSlot: Int, slots: Array<HashMap<String, ByteArray>>, result: Int) {

    val startSlot: Int

    val endSlot: Int

    val slots: Array<HashMap<String, ByteArray>>

    val result: Int

    /**
     * Stores the arguments as passed; the slots array and its maps are shared with the caller, not
     * copied.
     */
    init {
        this.startSlot = startSlot
        this.endSlot = endSlot
        this.slots = slots
        this.result = result
    }
}
