/*
 * Stands in for the PagSeguro terminal's payment service that the app's PlugPag client binds
 * (component br.com.obnelia.pagseguro.plugpagservice/.payment.PlugPagService): a bound service that
 * takes one Message per operation (what = operation code, obj = the request Intent, replyTo = the
 * client's Messenger) and answers with Intents in Messages: PLUG_PAG_UPDATE_ACTION for terminal
 * events (PP_ACTION PP_ACTION_UPDATE_MESSAGE) and printer results (PP_ACTION_PRINTER_RESULT), then
 * one PLUG_PAG_POST_OPERATION_ACTION carrying the outcome. The terminal's state lives here: it is
 * activated only by ACTIVATION_CODE; payments need activation and a positive amount, wait a moment
 * for the card (an abort ends that wait) and are recorded with their transaction code, id, NSU,
 * date and time; voids and the last approved transaction read that record; installments are
 * computed from the amount; reprints and file prints answer from the request. register also
 * registers the NFC half (NearFieldServiceStandIn).
 */
package standin.plugpag;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.Robolectric;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class PlugPagServiceStandIn extends Service {

    /** The one activation code this terminal accepts (the back-office seed gives it as ps_code). */
    public static final String ACTIVATION_CODE = "403938";

    static final String SERVICE_PACKAGE = "br.com.obnelia.pagseguro.plugpagservice";
    static final String POST_OPERATION = "br.com.obnelia.pagseguro.PLUG_PAG_POST_OPERATION_ACTION";
    static final String UPDATE = "br.com.obnelia.pagseguro.PLUG_PAG_UPDATE_ACTION";

    private static final int PAYMENT = 1, REFUND = 2, ACTIVATE = 4, DEACTIVATE = 5, REPRINT_CUSTOMER = 7,
            INVALIDATE_AUTHENTICATION = 8, CALCULATE_INSTALLMENTS = 9, CHECK_AUTHENTICATION = 10,
            GET_LIB_VERSION = 11, GET_APPLICATION_CODE = 12, ABORT = 13, REPRINT_ESTABLISHMENT = 15,
            PRINT = 16, QUERY_LAST_APPROVED = 17;
    private static final int TYPE_CREDIT = 1, TYPE_DEBIT = 2;

    private static final int OK = 0, FAILED = -1;
    private static final String LIB_VERSION = "standin-1.0";
    private static final String SERIAL_NUMBER = "PB0000000001";
    /** How long a payment waits for the card; an abort in this time ends it. */
    private static final long CARD_WAIT_MS = 1500;
    private static final int MAX_INSTALLMENTS = 12;
    private static final long MIN_INSTALLMENT_CENTS = 500;

    private boolean activated;
    private int sequence;
    /** Approved payments as answered, in order; voided ones carry PP_VOIDED. */
    private final List<Bundle> approved = new ArrayList<>();
    /** Set while a payment waits for the card. */
    private CountDownLatch abortSignal;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Message is recycled when this returns, so its parts are taken now.
            answer(msg.what, (Intent) msg.obj, msg.replyTo);
        }
    });

    /**
     * Makes bindService reach this stand-in and its NFC half under Robolectric.
     */
    public static void register(Application app) {
        bind(app, PlugPagServiceStandIn.class, SERVICE_PACKAGE + ".payment.PlugPagService");
        bind(app, NearFieldServiceStandIn.class, SERVICE_PACKAGE + ".nfc.NearFieldService");
    }

    private static void bind(Application app, Class<? extends Service> type, String className) {
        ComponentName component = new ComponentName(SERVICE_PACKAGE, className);
        Intent intent = new Intent().setComponent(component);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void answer(int operation, Intent request, Messenger client) {
        Bundle out = new Bundle();
        switch (operation) {
            case PAYMENT:
                // Waiting for the card must not hold the service's thread: an abort has to get in.
                new Thread(() -> pay(request, client)).start();
                return;
            case REFUND:
                voidPayment(request, client);
                return;
            case ACTIVATE:
            case DEACTIVATE:
                boolean activate = operation == ACTIVATE;
                event(client, activate ? "ATIVANDO TERMINAL" : "DESATIVANDO TERMINAL");
                boolean accepted = ACTIVATION_CODE.equals(request.getStringExtra("PP_ACTIVATE_CODE"));
                synchronized (this) {
                    if (accepted) activated = activate;
                }
                out.putInt("PP_RESULT", accepted ? OK : FAILED);
                // An accepted code is answered with the result alone.
                if (!accepted) {
                    out.putString("PP_ERROR_CODE", "E005");
                    out.putString("PP_MESSAGE", "CÓDIGO DE ATIVAÇÃO INVÁLIDO");
                }
                break;
            case INVALIDATE_AUTHENTICATION:
                synchronized (this) {
                    activated = false;
                }
                break;
            case CHECK_AUTHENTICATION:
                synchronized (this) {
                    out.putBoolean("PP_RESULT", activated);
                }
                break;
            case GET_LIB_VERSION:
                out.putString("PP_RESULT", LIB_VERSION);
                break;
            case GET_APPLICATION_CODE:
                // The code under which the calling app identified itself.
                out.putString("PP_RESULT", request.getStringExtra("PP_APP_NAME"));
                break;
            case CALCULATE_INSTALLMENTS:
                out.putStringArray("PP_INSTALLMENTS", installments(request.getStringExtra("PP_PAYMENT_AMOUNT")));
                break;
            case ABORT:
                synchronized (this) {
                    out.putInt("PP_RESULT", abortSignal != null ? OK : FAILED);
                    if (abortSignal != null) abortSignal.countDown();
                }
                break;
            case REPRINT_CUSTOMER:
            case REPRINT_ESTABLISHMENT:
                boolean any;
                synchronized (this) {
                    any = !approved.isEmpty();
                }
                printed(client, out, any ? OK : FAILED, any ? null : "NENHUMA TRANSAÇÃO PARA REIMPRIMIR", 0);
                break;
            case PRINT:
                String path = request.getStringExtra("PP_PATH");
                boolean found = path != null && new File(path).isFile();
                printed(client, out, found ? OK : FAILED, found ? null : "ARQUIVO NÃO ENCONTRADO: " + path,
                        request.getIntExtra("PP_STEP", 0));
                break;
            case QUERY_LAST_APPROVED:
                synchronized (this) {
                    if (approved.isEmpty()) {
                        failure(out, "E006", "NENHUMA TRANSAÇÃO APROVADA");
                    } else {
                        out.putAll(approved.get(approved.size() - 1));
                    }
                }
                break;
            default:
                failure(out, "E099", "OPERAÇÃO DESCONHECIDA: " + operation);
        }
        send(client, POST_OPERATION, out);
    }

    private void pay(Intent request, Messenger client) {
        Bundle out = new Bundle();
        int type = request.getIntExtra("PP_PAYMENT_TYPE", 0);
        int amount = request.getIntExtra("PP_PAYMENT_AMOUNT", 0);
        int installments = request.getIntExtra("PP_PAYMENT_INSTALLMENTS", 1);
        CountDownLatch abort = new CountDownLatch(1);
        boolean ready = false;
        synchronized (this) {
            if (!activated) {
                failure(out, "E001", "TERMINAL NÃO ATIVADO");
            } else if (amount <= 0) {
                failure(out, "E002", "VALOR INVÁLIDO");
            } else {
                abortSignal = abort;
                ready = true;
            }
        }
        if (ready) {
            String label = type == TYPE_CREDIT ? "CRÉDITO" : type == TYPE_DEBIT ? "DÉBITO" : "VOUCHER";
            event(client, label + " R$ " + money(amount) + (installments > 1 ? " EM " + installments + "X" : ""));
            event(client, "APROXIME, INSIRA OU PASSE O CARTÃO");
            boolean aborted;
            try {
                aborted = abort.await(CARD_WAIT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                aborted = true;
            }
            synchronized (this) {
                abortSignal = null;
                // An abort answered OK just after the wait still ends the payment.
                aborted = aborted || abort.getCount() == 0;
                if (aborted) {
                    failure(out, "E003", "OPERAÇÃO CANCELADA");
                } else {
                    event(client, "AUTORIZANDO...");
                    int number = ++sequence;
                    Date now = new Date();
                    out.putInt("PP_RESULT", OK);
                    out.putString("PP_ERROR_CODE", "0000");
                    out.putString("PP_MESSAGE", "TRANSAÇÃO APROVADA");
                    out.putString("PP_TRANSACTION_CODE", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT));
                    out.putString("PP_TRANSACTION_ID", String.format(Locale.ROOT, "%020d", number));
                    out.putString("PP_HOST_NSU", String.format(Locale.ROOT, "%06d", number));
                    out.putString("PP_DATE", new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(now));
                    out.putString("PP_TIME", new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(now));
                    out.putString("PP_USER_REFERENCE", request.getStringExtra("PP_PAYMENT_USER_REFERENCE"));
                    out.putString("PP_TERMINAL_SN", SERIAL_NUMBER);
                    out.putString("PP_AMOUNT", String.valueOf(amount));
                    // The card the stand-in's reader holds.
                    out.putString("PP_CARD_BRAND", "VISA");
                    out.putString("PP_CARD_BIN", "411111");
                    out.putString("PP_CARD_HOLDER", "1111");
                    out.putString("PP_CARD_HOLDER_NAME", "CLIENTE TESTE");
                    out.putString("PP_CARD_APPLICATION", type == TYPE_CREDIT ? "A0000000031010" : "A0000000032010");
                    out.putString("PP_LABEL", "VISA " + label);
                    approved.add(new Bundle(out));
                }
            }
            if (!aborted && request.getBooleanExtra("PP_PRINT_RECEIPT", false)) {
                printerResult(client, OK, null, 0);
            }
        }
        send(client, POST_OPERATION, out);
    }

    private void voidPayment(Intent request, Messenger client) {
        Bundle out = new Bundle();
        String code = request.getStringExtra("PP_TRANSACTION_CODE");
        String id = request.getStringExtra("PP_TRANSACTION_ID");
        event(client, "CANCELANDO TRANSAÇÃO");
        synchronized (this) {
            Bundle found = null;
            for (Bundle payment : approved) {
                if (payment.getString("PP_TRANSACTION_CODE").equals(code) && payment.getString("PP_TRANSACTION_ID").equals(id)) {
                    found = payment;
                }
            }
            if (!activated) {
                failure(out, "E001", "TERMINAL NÃO ATIVADO");
            } else if (found == null) {
                failure(out, "E004", "TRANSAÇÃO NÃO ENCONTRADA");
            } else if (found.getBoolean("PP_VOIDED")) {
                failure(out, "E007", "TRANSAÇÃO JÁ CANCELADA");
            } else {
                found.putBoolean("PP_VOIDED", true);
                out.putAll(found);
                out.remove("PP_VOIDED");
                out.putString("PP_MESSAGE", "TRANSAÇÃO CANCELADA");
            }
        }
        if (out.getInt("PP_RESULT") == OK && request.getBooleanExtra("PP_PRINT_RECEIPT", false)) {
            printerResult(client, OK, null, 0);
        }
        send(client, POST_OPERATION, out);
    }

    /**
     * One option per installment count, from 1 up to MAX_INSTALLMENTS while an installment is
     * at least MIN_INSTALLMENT_CENTS, no interest: "3x R$ 33,34". The amount is in cents.
     */
    private static String[] installments(String amount) {
        List<String> options = new ArrayList<>();
        long cents;
        try {
            cents = Long.parseLong(amount.trim());
        } catch (RuntimeException e) {
            return new String[0];
        }
        for (int n = 1; cents > 0 && n <= MAX_INSTALLMENTS && (n == 1 || cents / n >= MIN_INSTALLMENT_CENTS); n++) {
            long each = BigDecimal.valueOf(cents).divide(BigDecimal.valueOf(n), 0, RoundingMode.UP).longValue();
            options.add(n + "x R$ " + money(each));
        }
        return options.toArray(new String[0]);
    }

    private void printed(Messenger client, Bundle out, int result, String error, int step) {
        printerResult(client, result, error, step);
        out.putInt("PP_RESULT", result);
        out.putInt("PP_STEP", step);
        if (error != null) {
            out.putString("PP_ERROR_MESSAGE", error);
            out.putString("PP_ERROR_CODE", "E008");
        }
    }

    private static void printerResult(Messenger client, int result, String error, int step) {
        Bundle update = new Bundle();
        update.putString("PP_ACTION", "PP_ACTION_PRINTER_RESULT");
        update.putInt("PP_RESULT", result);
        update.putString("PP_ERROR_MESSAGE", error);
        update.putString("PP_ERROR_CODE", error != null ? "E008" : null);
        update.putInt("PP_STEP", step);
        send(client, UPDATE, update);
    }

    private static void failure(Bundle out, String code, String message) {
        out.putInt("PP_RESULT", FAILED);
        out.putString("PP_ERROR_CODE", code);
        out.putString("PP_MESSAGE", message);
    }

    static void event(Messenger client, String message) {
        Bundle update = new Bundle();
        update.putString("PP_ACTION", "PP_ACTION_UPDATE_MESSAGE");
        update.putString("PP_MESSAGE", message);
        update.putInt("PP_CODE", 0);
        send(client, UPDATE, update);
    }

    static void send(Messenger client, String action, Bundle extras) {
        Intent reply = new Intent(action);
        reply.putExtras(extras);
        try {
            client.send(Message.obtain(null, 0, reply));
        } catch (RemoteException e) {
            // The client is gone: nobody waits for this answer.
        }
    }

    private static String money(long cents) {
        return String.format(new Locale("pt", "BR"), "%,.2f", cents / 100.0);
    }
}
