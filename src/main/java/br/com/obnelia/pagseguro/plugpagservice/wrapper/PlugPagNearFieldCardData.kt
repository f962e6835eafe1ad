package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * Parameters of a NFC card operation: the slot range, how long to wait for the card, and the slots
 * data, one map per slot of the range, with the keys PlugPagExtras.NFC_DATA and NFC_PWD.
 */
class PlugPagNearFieldCardData(startSlot: Int, endSlot: Int, timeOutRead: Int, slots: Array<HashMap<String, ByteArray>>) {

    val startSlot: Int

    val endSlot: Int

    val timeOutRead: Int

    val slots: Array<HashMap<String, ByteArray>>

    init {
        this.startSlot = startSlot
        this.endSlot = endSlot
        this.timeOutRead = timeOutRead
        this.slots = slots
    }
}
