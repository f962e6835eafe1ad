/*
 * Stands in for the PagSeguro terminal's NFC service that the app's PlugPag client binds
 * (component br.com.obnelia.pagseguro.plugpagservice/.nfc.NearFieldService), with a card always on
 * the reader. Same Messenger protocol as PlugPagServiceStandIn: operation 1 writes the request's
 * slots (PP_NFC_SLOTS, one map per slot from PP_NFC_START_SLOT to PP_NFC_END_SLOT, its bytes under
 * "data") to the card, operation 2 reads that range back; the answer repeats the range and carries
 * the slots written or read and PP_NFC_RESULT (0 done, -1 a range the slots do not fill). A slot
 * never written reads as no bytes. Registered by PlugPagServiceStandIn.register.
 */
package standin.plugpag;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.HashMap;
import java.util.Map;

public class NearFieldServiceStandIn extends Service {

    private static final int WRITE = 1, READ = 2;

    /** The card's slots. */
    private final Map<Integer, byte[]> card = new HashMap<>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answer(msg.what, (Intent) msg.obj, msg.replyTo);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @SuppressWarnings("unchecked")
    private void answer(int operation, Intent request, Messenger client) {
        int start = request.getIntExtra("PP_NFC_START_SLOT", 0);
        int end = request.getIntExtra("PP_NFC_END_SLOT", -1);
        HashMap<String, byte[]>[] slots = (HashMap<String, byte[]>[]) request.getSerializableExtra("PP_NFC_SLOTS");
        int count = end - start + 1;
        boolean valid = start >= 0 && count > 0
                && (operation == READ || operation == WRITE && slots != null && slots.length >= count);

        HashMap<String, byte[]>[] result = new HashMap[valid ? count : 0];
        for (int i = 0; i < result.length; i++) {
            result[i] = new HashMap<>();
            if (operation == WRITE) {
                byte[] data = slots[i].get("data");
                card.put(start + i, data != null ? data.clone() : new byte[0]);
            }
            byte[] stored = card.get(start + i);
            result[i].put("data", stored != null ? stored.clone() : new byte[0]);
        }

        Bundle out = new Bundle();
        out.putInt("PP_NFC_START_SLOT", start);
        out.putInt("PP_NFC_END_SLOT", end);
        out.putSerializable("PP_NFC_SLOTS", result);
        out.putInt("PP_NFC_RESULT", valid ? 0 : -1);
        PlugPagServiceStandIn.send(client, PlugPagServiceStandIn.POST_OPERATION, out);
    }
}
