/*
 * Stands in for the ticketing back office's web server, on loopback: its web services under
 * /ws/geral/ (every URL gestor.connection.URL builds, the access key checked on each; emissao.php
 * carries none and acquire_pseg.php carries it in the Authorization header), the seat-map pages
 * under /mapa/ (MapDialog's MAP_IP), the logo images under /imagem/ (one small placeholder PNG), the
 * PagSeguro POST (acquire_pseg.php, PagseguroHandler's form fields) and the Mercado Pago Point
 * terminal's part (mpapi.asp). Each start reads a fresh state from the seed; the rules are in
 * BackOffice.
 *
 * Use: BackOfficeServer server = BackOfficeServer.start(8765); ... server.stop();
 * Alone: java -cp <test class path> standin.backoffice.BackOfficeServer [port]   (default 8765)
 *
 * Seat map: the page GET /mapa/form_mapa_app.php (or mapa_img_app.php)?map_id=M&eve_cod=E&tot_ing=N
 * lists the map's free seats; its send_map() holds the checked ones with a plain GET of
 * /mapa/reserva_app.php?map_id=M&eve_cod=E&tot_ing=N&assentos=ID1,ID2 and logs the answer with
 * console.log. Where no script runs (Robolectric's WebView), request that hold URL and hand its
 * body to WebViewHandler as the console message.
 *
 * Read methods for tests (snapshots of what the back office recorded; amounts in cents):
 *   sales()          every sale (BackOffice.Sale: pagId, eventId, pdvId, posId, forma, saleType,
 *                    status PAGO/PENDENTE/CANCELADO, bandeira, autorizacao, confirmedBy, closeLogId,
 *                    tickets (code, iteCod, lotCod, seatId, tableId, value, fee, cpf, abadaCode, reprints), total())
 *   emails()         purchase e-mails sent (to, clientId, pagId, ticketCodes)
 *   invoices()       invoices issued (pagId, ticketCode or null for one per sale, cpf, numero, chave, cents)
 *   withdrawals()    producer withdrawals (retId, eventId, pdvId, proId, forma, supervisor, cents, closeLogId)
 *   closes()         cashier closes (logId, pdvId, posId, sales, withdrawals, tickets(), total())
 *   pointPayments()  Mercado Pago Point payments (id, pagId, device, type, cents, status open/approved/cancelled)
 *   clients()        clients, seeded and registered (id, nome, cpf, email, senha, nascimento, cidade, estado, ddd, celular)
 *   seatState(eventId, seatId)  LIVRE, RESERVADO or VENDIDO
 *   eventNames(pdvId)           names the event list answers for that pdv, in answer order
 *   loginRefusal()              the statusMsg a wrong password gets
 *   key(), port()
 */
package standin.backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackOfficeServer {

    private static final byte[] PLACEHOLDER_PNG = placeholderPng(120, 60);

    private final HttpServer http;
    private final ExecutorService executor;
    private final BackOffice backOffice;
    private boolean stopped;

    private BackOfficeServer(HttpServer http, ExecutorService executor, BackOffice backOffice) {
        this.http = http;
        this.executor = executor;
        this.backOffice = backOffice;
    }

    /** Starts a back office with a fresh state from the seed on 127.0.0.1:port. */
    public static BackOfficeServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-backoffice");
            t.setDaemon(true);
            return t;
        });
        BackOfficeServer server = new BackOfficeServer(http, executor, new BackOffice(Seed.load()));
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** Stops the server; a second call does nothing. */
    public synchronized void stop() {
        if (!stopped) {
            stopped = true;
            http.stop(0);
            executor.shutdownNow();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        BackOfficeServer server = start(port);
        System.out.println("Back-office stand-in on http://127.0.0.1:" + port + " (key " + server.key() + "); Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    // ---- read methods for tests ----

    public int port() {
        return http.getAddress().getPort();
    }

    public String key() {
        return backOffice.seed.key;
    }

    public String loginRefusal() {
        return BackOffice.LOGIN_REFUSAL;
    }

    public List<String> eventNames(int pdvId) {
        return backOffice.eventNames(pdvId);
    }

    public List<BackOffice.Sale> sales() {
        return copy(backOffice.sales);
    }

    public List<BackOffice.Email> emails() {
        return copy(backOffice.emails);
    }

    public List<BackOffice.Invoice> invoices() {
        return copy(backOffice.invoices);
    }

    public List<BackOffice.Withdrawal> withdrawals() {
        return copy(backOffice.withdrawals);
    }

    public List<BackOffice.Close> closes() {
        return copy(backOffice.closes);
    }

    public List<BackOffice.PointPayment> pointPayments() {
        return copy(backOffice.pointPayments);
    }

    public List<Seed.ClientSeed> clients() {
        return copy(backOffice.clients);
    }

    /** A copy taken under the back office's lock, so a test reads it while requests go on. */
    private <T> List<T> copy(List<T> list) {
        synchronized (backOffice) {
            return new ArrayList<>(list);
        }
    }

    public String seatState(int eventId, int seatId) {
        return backOffice.seatState(eventId, seatId);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery(), false);
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + port();
            }
            BackOffice.Reply reply;
            if (path.startsWith("/ws/geral/")) {
                String page = path.substring("/ws/geral/".length());
                if (page.equals("acquire_pseg.php")) {
                    reply = !"POST".equals(exchange.getRequestMethod()) ? BackOffice.fail(405, "Use POST")
                            : !key().equals(exchange.getRequestHeaders().getFirst("Authorization"))
                            ? BackOffice.fail(401, "Chave de acesso inválida")
                            : backOffice.pagseguro(params(readBody(exchange.getRequestBody()), true));
                } else if (page.equals("emissao.php")) {
                    reply = backOffice.invoice(params, host);
                } else if (!key().equals(params.get("key"))) {
                    reply = BackOffice.fail(401, "Chave de acesso inválida");
                } else {
                    reply = backOffice.ws(page, params, host);
                }
            } else if (path.equals("/mapa/form_mapa_app.php") || path.equals("/mapa/mapa_img_app.php")) {
                reply = backOffice.mapPage(path.substring("/mapa/".length()), params);
            } else if (path.equals("/mapa/reserva_app.php")) {
                reply = backOffice.hold(params);
            } else if (path.startsWith("/imagem/") && path.length() > "/imagem/".length()) {
                reply = new BackOffice.Reply(200, "image/png", PLACEHOLDER_PNG);
            } else {
                reply = new BackOffice.Reply(404, "text/plain; charset=UTF-8", ("Não encontrado: " + path).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = ("{\n  \"statusId\": \"99\",\n  \"statusMsg\": \"Erro interno: " + e + "\"\n}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** The body's bytes as ISO-8859-1 characters, like the request line; params decodes them. */
    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Query or form fields, percent-decoded as UTF-8. The app sends accented letters unescaped as
     * UTF-8 bytes, which the request line hands over as ISO-8859-1 characters: they are turned back
     * into bytes first. A '+' stays a '+' in a query (the app only turns spaces into %20) and is a
     * space in a form body, which URLEncoder wrote.
     */
    private static Map<String, String> params(String raw, boolean form) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = new String(pair.substring(eq + 1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                value = form ? URLDecoder.decode(value, StandardCharsets.UTF_8)
                        : URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
                out.put(pair.substring(0, eq), value);
            }
        }
        return out;
    }

    /** A small grey PNG with a black frame: the logo every event image URL gets. */
    private static byte[] placeholderPng(int width, int height) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    deflate.write(0);
                    for (int x = 0; x < width; x++) {
                        boolean frame = x < 4 || y < 4 || x >= width - 4 || y >= height - 4;
                        deflate.write(frame ? 0 : 0xC0);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                    .put((byte) 8).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
