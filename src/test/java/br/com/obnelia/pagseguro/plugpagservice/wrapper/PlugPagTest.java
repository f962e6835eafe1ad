/*
 * Runs PlugPag end to end: activation and losing it, paying in installments, voiding, the last
 * approved transaction, reprints, aborting a payment under way, printing a file, and writing and
 * then reading NFC slots. Every test gets a fresh PlugPag whose listeners record event messages in
 * events and print outcomes in printed. Assertions can then check what the terminal reported
 * alongside what each call returned. Operations go through call, or through start and finish when
 * a test must act while the operation is still running.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.plugpag.PlugPagServiceStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IPlugPagWrapper operations through PlugPag against the PlugPag service stand-in. Each
 * call waits for its reply, which comes on the main looper, so calls run on a worker thread while
 * the test thread runs the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugPagTest {

    private PlugPag plugPag;
    /**
     * The custom message of each event, in arrival order; an event that brings only a code adds
     * null.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every print outcome, success or error, in the order the listener got them;
     * printFromFileAndNfcCard reads the first two.
     */
    private final List<PlugPagPrintResult> printed = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is registered for this test's application before PlugPag is built on it.
        PlugPagServiceStandIn.register(app);
        plugPag = new PlugPag(app);
        plugPag.setEventListener(data -> events.add(data.getCustomMessage()));
        plugPag.setPrinterListener(new PlugPagPrinterListener() {
            @Override
            public void onError(PlugPagPrintResult result) {
                printed.add(result);
            }

            @Override
            public void onSuccess(PlugPagPrintResult result) {
                printed.add(result);
            }
        });
    }

    @Test
    public void activationAuthenticationAndIdentity() throws Exception {
        // The terminal starts unauthenticated; a wrong code is refused with a message and leaves
        // it that way.
        assertFalse(call(plugPag::isAuthenticated));
        PlugPagInitializationResult refused = call(() -> plugPag.initializeAndActivatePinpad(new PlugPagActivationData("000000")));
        assertNotEquals(PlugPag.RET_OK, refused.getResult());
        assertEquals("CÓDIGO DE ATIVAÇÃO INVÁLIDO", refused.getErrorMessage());
        assertFalse(call(plugPag::isAuthenticated));

        // an accepted activation comes back with no error code or message
        assertEquals(PlugPag.RET_OK, activate().getResult());
        assertTrue(events.contains("ATIVANDO TERMINAL"));
        assertTrue(call(plugPag::isAuthenticated));
        // invalidateAuthentication returns nothing, so the lambda returns null to fit Callable.
        call(() -> { plugPag.invalidateAuthentication(); return null; });
        assertFalse(call(plugPag::isAuthenticated));

        // Activates again so that deactivate has an authenticated terminal to undo.
        activate();
        PlugPagActivationData code = new PlugPagActivationData(PlugPagServiceStandIn.ACTIVATION_CODE);
        assertEquals(PlugPag.RET_OK, call(() -> plugPag.deactivate(code)).getResult());
        assertFalse(call(plugPag::isAuthenticated));

        assertNotNull(call(plugPag::getLibVersion));
        // The application code the service reports must equal the name in PlugPag's app
        // identification.
        assertEquals(plugPag.getAppIdentification().getName(), call(plugPag::getApplicationCode));
    }

    @Test
    public void paymentInstallmentsVoidLastTransactionAndReprint() throws Exception {
        // 1234 cents in 3 installments paid to the seller, with reference "42"; the event below
        // shows the amount as R$ 12,34 in 3X.
        PlugPagPaymentData credit = new PlugPagPaymentData(PlugPag.TYPE_CREDITO, 1234,
                PlugPag.INSTALLMENT_TYPE_PARC_VENDEDOR, 3, "42");
        // Before activation, the payment, the last-transaction query and the reprint all fail.
        PlugPagTransactionResult refused = call(() -> plugPag.doPayment(credit));
        assertEquals("TERMINAL NÃO ATIVADO", refused.getMessage());
        assertNotEquals(PlugPag.RET_OK, refused.getResult());
        assertNotEquals(PlugPag.RET_OK, call(plugPag::getLastApprovedTransaction).getResult());
        assertNotEquals(PlugPag.RET_OK, call(plugPag::reprintCustomerReceipt).getResult());

        activate();

        PlugPagTransactionResult paid = call(() -> plugPag.doPayment(credit));
        assertEquals(PlugPag.RET_OK, paid.getResult());
        assertTrue(events.contains("CRÉDITO R$ 12,34 EM 3X"));
        assertEquals("42", paid.getUserReference());
        assertEquals("1234", paid.getAmount());
        assertNotNull(paid.getTransactionCode());
        assertNotNull(paid.getDate());
        // The query equals the payment result field by field, since PlugPagTransactionResult is a
        // data class.
        assertEquals(paid, call(plugPag::getLastApprovedTransaction));

        assertEquals(PlugPag.RET_OK, call(plugPag::reprintCustomerReceipt).getResult());
        assertEquals(PlugPag.RET_OK, call(plugPag::reprintStablishmentReceipt).getResult());

        // The void names the payment by its transaction code and id, and its result keeps that id.
        PlugPagVoidData voidData = new PlugPagVoidData(paid.getTransactionCode(), paid.getTransactionId());
        PlugPagTransactionResult voided = call(() -> plugPag.voidPayment(voidData));
        assertEquals(PlugPag.RET_OK, voided.getResult());
        assertEquals(paid.getTransactionId(), voided.getTransactionId());

        assertNotEquals(0, call(() -> plugPag.calculateInstallments("10000")).length);
    }

    @Test
    public void abortEndsThePaymentUnderWay() throws Exception {
        activate();
        PlugPagPaymentData debit = new PlugPagPaymentData(PlugPag.TYPE_DEBITO, 500, PlugPag.INSTALLMENT_TYPE_A_VISTA, 1, "44");
        // The payment starts without waiting, so abort can be called while the terminal is still
        // asking for the card.
        FutureTask<PlugPagTransactionResult> payment = start(() -> plugPag.doPayment(debit));
        long end = System.currentTimeMillis() + 10000;
        // Events arrive only while the main looper runs, so the loop pumps it until the card
        // prompt shows up or ten seconds pass.
        while (!events.contains("APROXIME, INSIRA OU PASSE O CARTÃO") && System.currentTimeMillis() < end) {
            settle();
        }
        // The abort itself succeeds, while the payment it stopped ends as a failure carrying the
        // cancellation message.
        assertEquals(PlugPag.RET_OK, call(plugPag::abort).getResult());
        PlugPagTransactionResult aborted = finish(payment);
        assertNotEquals(PlugPag.RET_OK, aborted.getResult());
        assertEquals("OPERAÇÃO CANCELADA", aborted.getMessage());
    }

    @Test
    public void printFromFileAndNfcCard() throws Exception {
        // A real temporary file: the first print finds it, and the second, run after deletion,
        // does not.
        File file = File.createTempFile("receipt", ".txt");
        Files.write(file.toPath(), "RECIBO".getBytes());
        PlugPagPrintResult done = call(() -> plugPag.printFromFile(new PlugPagPrinterData(file.getPath(), 4, 7)));
        assertEquals(PlugPag.RET_OK, done.getResult());
        // The result carries back the step given in PlugPagPrinterData, 7 here.
        assertEquals(7, done.getSteps());
        file.delete();
        PlugPagPrintResult missing = call(() -> plugPag.printFromFile(new PlugPagPrinterData(file.getPath(), 4, 7)));
        assertNotEquals(PlugPag.RET_OK, missing.getResult());
        assertFalse(missing.getMessage().isEmpty());
        // The printer listener saw the success and then the failure, in call order.
        assertEquals(Arrays.asList(PlugPag.RET_OK, missing.getResult()),
                Arrays.asList(printed.get(0).getResult(), printed.get(1).getResult()));

        // One map per slot of the range 2 to 3, each under the "data" key.
        HashMap<String, byte[]> first = new HashMap<>();
        first.put("data", "ENTRADA".getBytes());
        HashMap<String, byte[]> second = new HashMap<>();
        second.put("data", "VIP".getBytes());
        @SuppressWarnings("unchecked")
        HashMap<String, byte[]>[] slots = new HashMap[] {first, second};
        // NFC results are checked against 0 for success.
        assertEquals(0, call(() -> plugPag.writeToNFCCard(new PlugPagNearFieldCardData(2, 3, 10, slots))).getResult());
        @SuppressWarnings("unchecked")
        PlugPagNFCResult read = call(() -> plugPag.readFromNFCCard(new PlugPagNearFieldCardData(2, 3, 10, new HashMap[0])));
        assertEquals(0, read.getResult());
        assertArrayEquals("ENTRADA".getBytes(), read.getSlots()[0].get("data"));
        assertArrayEquals("VIP".getBytes(), read.getSlots()[1].get("data"));
    }

    private PlugPagInitializationResult activate() throws Exception {
        return call(() -> plugPag.initializeAndActivatePinpad(new PlugPagActivationData(PlugPagServiceStandIn.ACTIVATION_CODE)));
    }

    /**
     * start followed at once by finish, for operations the test does not need to act on while they
     * run.
     */
    private static <T> T call(Callable<T> operation) throws Exception {
        return finish(start(operation));
    }

    private static <T> FutureTask<T> start(Callable<T> operation) {
        FutureTask<T> task = new FutureTask<>(operation);
        new Thread(task).start();
        return task;
    }

    /**
     * Pumps the looper for up to ten seconds. A zero-wait get then returns the result, rethrows
     * the operation's exception wrapped in ExecutionException, or throws TimeoutException if the
     * task is still running.
     */
    private static <T> T finish(FutureTask<T> task) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            settle();
        }
        return task.get(0, TimeUnit.MILLISECONDS);
    }

    private static void settle() throws InterruptedException {
        // idle runs the messages already queued on the main looper; the short sleep gives the
        // worker thread time to post the next one.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
    }
}
