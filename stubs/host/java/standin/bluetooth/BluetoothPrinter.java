/*
 * Stands in for a paired Bluetooth ESC/POS printer. Under Robolectric's Bluetooth shadows it turns
 * the adapter on, pairs one device whose name contains "printer" (the one BTPrinter picks) and
 * gives the RFCOMM socket that BTPrinter connects an output stream that keeps every byte written
 * to it, for written() to return.
 */
package standin.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class BluetoothPrinter {

    public static final String NAME = "Thermal Printer 58";
    public static final String ADDRESS = "00:11:22:AA:BB:CC";

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /**
     * The socket's output stream. The shadow takes only a PipedOutputStream, so this one is never
     * connected to a pipe and keeps the bytes itself.
     */
    private static class Capture extends PipedOutputStream {
        @Override
        public void write(int b) {
            synchronized (received) {
                received.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) {
            synchronized (received) {
                received.write(b, off, len);
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    /**
     * Pairs the printer and empties what was received. Robolectric resets its Bluetooth shadows
     * between tests, so each test calls this again.
     */
    public static BluetoothDevice setUp() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        // The shadows hand every device the same RFCOMM socket, so the one made here is the one
        // BTPrinter connects.
        shadowOf(device.createRfcommSocketToServiceRecord(SERIAL_PORT)).setOutputStream(new Capture());

        synchronized (received) {
            received.reset();
        }
        return device;
    }

    /** Every byte written to the printer since setUp. */
    public static byte[] written() {
        synchronized (received) {
            return received.toByteArray();
        }
    }
}
