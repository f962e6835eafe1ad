/*
 * Stands in for the ticketing back office's business rules behind its web services (the
 * /ws/geral/*.asp and *.php pages the app's gestor.connection.URL builds), its seat-map pages and
 * the Mercado Pago Point terminal's part (mpapi.asp). State lives in memory, starting from the seed
 * (see Seed): terminals sign in by device and password; sales take stock from lots, seats and
 * tables and refuse what is not left; card sales (saleType CA) stay pending until the PagSeguro POST
 * or an approved Point payment confirms them, and a cancelled Point payment cancels the sale and
 * gives its stock back; CPFs, invoices and e-mails are recorded against the sale; cashier figures,
 * reports and producer balances are summed from the paid sales and the withdrawals of the
 * terminal's open period, which a cashier close ends. Every method runs under the object's lock.
 */
package standin.backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public final class BackOffice {

    static final String LOGIN_REFUSAL = "Senha inválida para este dispositivo";
    static final String PAID = "PAGO", PENDING = "PENDENTE", CANCELLED = "CANCELADO";
    static final String HELD = "RESERVADO", SOLD = "VENDIDO", FREE = "LIVRE";

    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Gson COMPACT = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter DAY_TIME_SECONDS = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /** One HTTP answer. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    // ---- recorded state, read by the tests through BackOfficeServer ----

    /** A sale (ingresso.asp gmet 1): status PAGO, PENDENTE (card sale not yet confirmed) or CANCELADO. */
    public static final class Sale {
        public final String pagId;
        public final int eventId, pdvId, posId, clientId, installments;
        /** DIN, DEB or CAR; PG or CA; P (printed) or A (e-ticket). */
        public final String forma, saleType, tpEmissao;
        public final LocalDateTime date;
        public final List<SoldTicket> tickets = new ArrayList<>();
        public volatile String status;
        /** Card brand and authorization of a confirmed card sale, and who confirmed it (PAGSEGURO, MERCADOPAGO). */
        public volatile String bandeira = "", autorizacao = "", confirmedBy = "";
        /** Log id of the cashier close that took this sale, null while the period is open. */
        public volatile String closeLogId;

        Sale(String pagId, int eventId, int pdvId, int posId, int clientId, int installments, String forma,
             String saleType, String tpEmissao, String status) {
            this.pagId = pagId;
            this.eventId = eventId;
            this.pdvId = pdvId;
            this.posId = posId;
            this.clientId = clientId;
            this.installments = installments;
            this.forma = forma;
            this.saleType = saleType;
            this.tpEmissao = tpEmissao;
            this.status = status;
            this.date = LocalDateTime.now().withNano(0);
        }

        /** Ticket values without fees, in cents. */
        public long value() {
            return tickets.stream().mapToLong(t -> t.value).sum();
        }

        public long fees() {
            return tickets.stream().mapToLong(t -> t.fee).sum();
        }

        public long total() {
            return value() + fees();
        }
    }

    /** One ticket of a sale; amounts in cents; seatId 0 and tableId "0" mean none. */
    public static final class SoldTicket {
        public final String code, abadaCode;
        public final int iteCod, lotCod, seatId;
        public final String tableId;
        public final long value, fee;
        /** CPF registered for this ticket (ingresso.asp gmet 11), "" if none. */
        public volatile String cpf = "";
        /** Times the ticket was fetched again as already printed (reprints). */
        public volatile int reprints;

        SoldTicket(String code, String abadaCode, int iteCod, int lotCod, int seatId, String tableId, long value, long fee) {
            this.code = code;
            this.abadaCode = abadaCode;
            this.iteCod = iteCod;
            this.lotCod = lotCod;
            this.seatId = seatId;
            this.tableId = tableId;
            this.value = value;
            this.fee = fee;
        }
    }

    /** A purchase e-mail sent (usuario.asp gmet 6). */
    public static final class Email {
        public final String to, pagId;
        public final int clientId;
        public final List<String> ticketCodes;

        Email(String to, int clientId, String pagId, List<String> ticketCodes) {
            this.to = to;
            this.clientId = clientId;
            this.pagId = pagId;
            this.ticketCodes = ticketCodes;
        }
    }

    /** An invoice issued (emissao.php): per ticket (ticketCode set) or per sale (ticketCode null). */
    public static final class Invoice {
        public final String pagId, ticketCode, cpf, numero, chave;
        public final long cents;

        Invoice(String pagId, String ticketCode, String cpf, String numero, String chave, long cents) {
            this.pagId = pagId;
            this.ticketCode = ticketCode;
            this.cpf = cpf;
            this.numero = numero;
            this.chave = chave;
            this.cents = cents;
        }
    }

    /** A producer withdrawal (produtor.asp gmet 4): forma DIN or CAR; supervisor withdrawals take fees. */
    public static final class Withdrawal {
        public final String retId, proId, forma;
        public final int eventId, pdvId;
        public final boolean supervisor;
        public final long cents;
        public volatile String closeLogId;

        Withdrawal(String retId, int eventId, int pdvId, String proId, String forma, boolean supervisor, long cents) {
            this.retId = retId;
            this.eventId = eventId;
            this.pdvId = pdvId;
            this.proId = proId;
            this.forma = forma;
            this.supervisor = supervisor;
            this.cents = cents;
        }
    }

    /** A cashier close (pdv.asp gmet 11) with the sales and withdrawals of the period it ended. */
    public static final class Close {
        public final String logId;
        public final int pdvId, posId;
        public final LocalDateTime date = LocalDateTime.now().withNano(0);
        public final List<Sale> sales;
        public final List<Withdrawal> withdrawals;

        Close(String logId, int pdvId, int posId, List<Sale> sales, List<Withdrawal> withdrawals) {
            this.logId = logId;
            this.pdvId = pdvId;
            this.posId = posId;
            this.sales = sales;
            this.withdrawals = withdrawals;
        }

        public int tickets() {
            return sales.stream().mapToInt(s -> s.tickets.size()).sum();
        }

        public long total() {
            return sales.stream().mapToLong(Sale::total).sum();
        }
    }

    /** A Point payment (mpapi.asp): status open, approved or cancelled. */
    public static final class PointPayment {
        public final String id, pagId, device, type;
        public final long cents;
        public volatile String status = "open";
        public volatile int checks;

        PointPayment(String id, String pagId, String device, String type, long cents) {
            this.id = id;
            this.pagId = pagId;
            this.device = device;
            this.type = type;
            this.cents = cents;
        }
    }

    /** Where an item sits in the seed. */
    private static final class ItemRef {
        final Seed.EventSeed event;
        final Seed.SectorSeed sector;
        final Seed.LotSeed lot;
        final Seed.ItemSeed item;

        ItemRef(Seed.EventSeed event, Seed.SectorSeed sector, Seed.LotSeed lot, Seed.ItemSeed item) {
            this.event = event;
            this.sector = sector;
            this.lot = lot;
            this.item = item;
        }
    }

    final Seed seed;
    private final Map<Integer, ItemRef> items = new HashMap<>();
    final List<Seed.ClientSeed> clients;
    final List<Sale> sales = new ArrayList<>();
    final List<Email> emails = new ArrayList<>();
    final List<Invoice> invoices = new ArrayList<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final List<Close> closes = new ArrayList<>();
    final List<PointPayment> pointPayments = new ArrayList<>();
    /** "eventId:seatId" -> RESERVADO or VENDIDO; a seat not here is free. */
    private final Map<String, String> seats = new HashMap<>();
    private int nextSale = 100001, nextTicket = 1, nextClient = 900, nextInvoice = 1, nextWithdrawal = 7001,
            nextClose = 9001, nextPoint = 1, nextAuthorization = 480001;

    BackOffice(Seed seed) {
        this.seed = seed;
        this.clients = new ArrayList<>(seed.clientes);
        for (Seed.EventSeed e : seed.eventos) {
            for (Seed.SectorSeed s : e.setores) {
                for (Seed.LotSeed l : s.lotes) {
                    for (Seed.ItemSeed i : l.itens) {
                        items.put(i.ite_cod, new ItemRef(e, s, l, i));
                    }
                }
            }
        }
    }

    // ---- web services ----

    synchronized Reply ws(String page, Map<String, String> p, String host) {
        int gmet = number(p.get("gmet"));
        switch (page + "#" + gmet) {
            case "pdv.asp#18": return login(p);
            case "pdv.asp#10": return cashierValues(p);
            case "pdv.asp#11": return cashierClose(p);
            case "evento.asp#1":
            case "evento.asp#5": return eventList(p, host);
            case "usuario.asp#2": return clientPayments(p);
            case "usuario.asp#4": return searchClient(p);
            case "usuario.asp#5": return registerClient(p);
            case "usuario.asp#6": return sendEmail(p);
            case "setorlote.asp#2": return sectors(p);
            case "setorlote.asp#4": return lots(p);
            case "setorlote.asp#6": return tables(p);
            case "assento.asp#5": return releaseSeat(p);
            case "ingresso.asp#1": return sale(p);
            case "ingresso.asp#8": return soldTickets(p, host);
            case "ingresso.asp#10": return validateCpfs(p);
            case "ingresso.asp#11": return registerCpfs(p);
            case "relatorios.asp#1": return closeReport(p);
            case "relatorios.asp#10": return paymentReport(p);
            case "relatorios.asp#11": return ticketReport(p);
            case "produtor.asp#1": return producerPass(p);
            case "produtor.asp#3": return producerBalance(p);
            case "produtor.asp#4": return withdraw(p);
            case "pagamento.asp#10": return lastTransaction(p);
            case "mpapi.asp#1": return pointCreate(p);
            case "mpapi.asp#2": return pointStatus(p);
            case "mpapi.asp#3": return pointCancel(p);
            default: return fail(400, "Método não disponível: " + page + " gmet=" + gmet);
        }
    }

    /** pdv.asp gmet 18: par1 device id, par2 password. */
    private Reply login(Map<String, String> p) {
        String device = text(p.get("par1"));
        boolean known = false;
        for (Seed.Terminal t : seed.terminais) {
            if (t.dispositivo.equals(device)) {
                known = true;
                if (t.senha.equals(text(p.get("par2")))) {
                    return ok(t.pos.deepCopy());
                }
            }
        }
        return fail(known ? LOGIN_REFUSAL : "Dispositivo não cadastrado: " + device);
    }

    /** evento.asp gmet 1 and 5: par2 pdv id. */
    private Reply eventList(Map<String, String> p, String host) {
        Seed.Terminal t = terminal(number(p.get("par2")));
        if (t == null) {
            return fail("PDV não encontrado");
        }
        JsonArray list = new JsonArray();
        for (Seed.EventSeed e : seed.eventos) {
            List<Sale> open = periodSales(t.pdvId(), s -> s.eventId == e.codigo);
            JsonObject o = new JsonObject();
            o.addProperty("codigo", e.codigo);
            o.addProperty("nome", e.nome);
            o.addProperty("data", e.data);
            o.addProperty("horario", e.horario);
            o.addProperty("local", e.local);
            o.addProperty("cidade", e.cidade);
            o.addProperty("estado", e.estado);
            o.addProperty("qtde_cpf", e.qtde_cpf);
            o.addProperty("qtd_ing", String.valueOf(open.stream().mapToInt(s -> s.tickets.size()).sum()));
            o.addProperty("val_venda", brl(open.stream().mapToLong(Sale::total).sum()));
            o.addProperty("limita_compra_pos", e.limita_compra_pos);
            o.addProperty("eve_classificacao", e.eve_classificacao);
            o.addProperty("destaque", e.destaque);
            o.addProperty("logo", e.fundo.isEmpty() ? "" : "http://" + host + "/imagem/logo/" + e.fundo);
            o.addProperty("logo_posv", e.logo_posv);
            o.addProperty("tipo_codigo", e.tipo_codigo);
            o.addProperty("rodape", e.rodape);
            o.addProperty("parcela", e.parcela);
            o.addProperty("emite_nota", e.emite_nota);
            o.addProperty("tipo_nota", e.tipo_nota);
            o.addProperty("qrcode_nota", e.qrcode_nota);
            o.addProperty("header_ingresso", e.header_ingresso);
            o.addProperty("footer_ingresso", e.footer_ingresso);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("Lista", list);
        return ok(r);
    }

    synchronized List<String> eventNames(int pdvId) {
        List<String> names = new ArrayList<>();
        if (terminal(pdvId) != null) {
            seed.eventos.forEach(e -> names.add(e.nome));
        }
        return names;
    }

    // ---- clients ----

    /** usuario.asp gmet 4: par1 CPF. */
    private Reply searchClient(Map<String, String> p) {
        Seed.ClientSeed c = clientByCpf(text(p.get("par1")));
        if (c == null) {
            return fail("Cliente não encontrado. Faça o cadastro.");
        }
        return ok(clientJson(c));
    }

    private static JsonObject clientJson(Seed.ClientSeed c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("nome", c.nome);
        o.addProperty("cpf", c.cpf);
        o.addProperty("email", c.email);
        return o;
    }

    /**
     * usuario.asp gmet 5, as AssyncRegister fills it: par1 e-mail, par2 password, par3 name, par4
     * CPF, par6 birth date (yyyy-MM-dd), par14 city, par15 state, par18 area code, par19 phone.
     */
    private Reply registerClient(Map<String, String> p) {
        String cpf = text(p.get("par4")), email = text(p.get("par1")), name = text(p.get("par3")).trim();
        if (!validCpf(cpf)) {
            return fail("CPF inválido");
        }
        if (clientByCpf(cpf) != null) {
            return fail("CPF já cadastrado");
        }
        if (name.isEmpty()) {
            return fail("Nome não pode ser vazio");
        }
        if (!email.contains("@")) {
            return fail("E-mail inválido");
        }
        for (Seed.ClientSeed c : clients) {
            if (c.email.equalsIgnoreCase(email)) {
                return fail("E-mail já cadastrado");
            }
        }
        Seed.ClientSeed c = new Seed.ClientSeed();
        c.id = nextClient++;
        c.nome = name;
        c.cpf = maskCpf(cpf);
        c.email = email;
        c.senha = text(p.get("par2"));
        c.nascimento = text(p.get("par6"));
        c.cidade = text(p.get("par14"));
        c.estado = text(p.get("par15"));
        c.ddd = text(p.get("par18"));
        c.celular = text(p.get("par19"));
        clients.add(c);
        JsonObject r = new JsonObject();
        r.addProperty("usu_id", String.valueOf(c.id));
        return ok(r);
    }

    /** usuario.asp gmet 2: par1 client id; the client's paid purchases (an empty list if none). */
    private Reply clientPayments(Map<String, String> p) {
        Seed.ClientSeed c = client(number(p.get("par1")));
        if (c == null) {
            return fail("Cliente não encontrado");
        }
        JsonArray list = new JsonArray();
        for (Sale s : sales) {
            if (s.clientId == c.id && PAID.equals(s.status)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s.pagId);
                o.addProperty("data_compra", s.date.format(DAY_TIME_SECONDS));
                o.addProperty("evento", event(s.eventId).nome);
                o.addProperty("valor", brl(s.total()));
                list.add(o);
            }
        }
        JsonObject r = new JsonObject();
        r.add("PAGAMENTOS", list);
        return ok(r);
    }

    /** usuario.asp gmet 6: par1 client id, par2 sale id; sends the sale's tickets to the client. */
    private Reply sendEmail(Map<String, String> p) {
        Seed.ClientSeed c = client(number(p.get("par1")));
        Sale s = sale(text(p.get("par2")));
        if (c == null || c.email == null || c.email.isEmpty()) {
            return fail("Cliente sem e-mail cadastrado");
        }
        if (s == null) {
            return fail("Pagamento não encontrado");
        }
        if (!PAID.equals(s.status)) {
            return fail("Pagamento não confirmado");
        }
        List<String> codes = new ArrayList<>();
        s.tickets.forEach(t -> codes.add(t.code));
        emails.add(new Email(c.email, c.id, s.pagId, Collections.unmodifiableList(codes)));
        JsonObject r = new JsonObject();
        r.addProperty("email", c.email);
        return ok(r);
    }

    // ---- sectors, lots, tables, seats ----

    /** setorlote.asp gmet 2: par1 event id. */
    private Reply sectors(Map<String, String> p) {
        Seed.EventSeed e = event(number(p.get("par1")));
        if (e == null) {
            return fail("Evento não encontrado");
        }
        JsonArray list = new JsonArray();
        for (Seed.SectorSeed s : e.setores) {
            JsonObject o = new JsonObject();
            o.addProperty("nome", s.nome);
            o.addProperty("gru_id", s.gru_id);
            o.addProperty("qtde", s.lotes.stream().filter(l -> !l.extra).mapToInt(this::left).sum());
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("SETOR", list);
        return ok(r);
    }

    /** setorlote.asp gmet 4, as AssyncTicketList fills it: par1 event id, par2 sector id, par3 pdv id. */
    private Reply lots(Map<String, String> p) {
        Seed.EventSeed e = event(number(p.get("par1")));
        Seed.SectorSeed sector = null;
        for (Seed.SectorSeed s : e == null ? List.<Seed.SectorSeed>of() : e.setores) {
            if (s.gru_id == number(p.get("par2"))) {
                sector = s;
            }
        }
        if (sector == null) {
            return fail("Setor não encontrado");
        }
        JsonArray list = new JsonArray();
        for (Seed.LotSeed l : sector.lotes) {
            if (l.extra || left(l) <= 0) {
                continue;
            }
            ItemRef extra = l.ite_cod_ad == 0 ? null : items.get(l.ite_cod_ad);
            for (Seed.ItemSeed i : l.itens) {
                JsonObject o = new JsonObject();
                o.addProperty("ite_cod", i.ite_cod);
                o.addProperty("nome", i.nome);
                o.addProperty("setor", sector.nome);
                o.addProperty("mesa", l.mesa);
                o.addProperty("quantidade", 0);
                o.addProperty("qtd_ad", extra == null ? 0 : l.qtd_ad);
                o.addProperty("assento_parcial", l.assento_parcial);
                o.addProperty("permanente", "N");
                o.addProperty("tipo_permanente", "");
                o.addProperty("valor", brl(cents(i.valor)));
                o.addProperty("taxa_adm", brl(cents(i.taxa_adm)));
                o.addProperty("taxa_adm_impressao", brl(cents(i.taxa_adm_impressao)));
                o.addProperty("tipo_taxa", "V");
                o.addProperty("lot_cod", l.lot_cod);
                o.addProperty("num_lote", l.num_lote);
                o.addProperty("mapa_id", l.mapa_id);
                o.addProperty("validacao_master", "N");
                o.addProperty("lot_nome_ad", extra == null ? "" : extra.item.nome);
                o.addProperty("ite_cod_ad", extra == null ? "0" : String.valueOf(extra.item.ite_cod));
                o.addProperty("ite_valor_ad", extra == null ? 0.0 : extra.item.valor.doubleValue());
                o.addProperty("img_real_ativo", l.img_real_ativo);
                o.addProperty("lot_forma_pagto", l.forma_pagto);
                list.add(o);
            }
        }
        if (list.size() == 0) {
            return fail("Ingressos esgotados neste setor");
        }
        JsonObject r = new JsonObject();
        r.add("LOTES", list);
        return ok(r);
    }

    /** setorlote.asp gmet 6, as AssyncTicketList fills it: par1 event id, par2 lot code, par3 partial-seat flag. */
    private Reply tables(Map<String, String> p) {
        ItemRef ref = lot(number(p.get("par2")));
        if (ref == null || ref.event.codigo != number(p.get("par1")) || !"S".equals(ref.lot.mesa)) {
            return fail("Lote sem mesas");
        }
        JsonArray list = new JsonArray();
        for (Seed.TableSeed t : ref.lot.mesas) {
            int sold = tableSold(t.mes_id);
            if (tableFree(ref.lot, t) > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("mes_id", t.mes_id);
                o.addProperty("mes_numero", t.mes_numero);
                o.addProperty("mes_lugares", t.mes_lugares);
                o.addProperty("mes_vendidos", sold);
                list.add(o);
            }
        }
        if (list.size() == 0) {
            return fail("Nenhuma mesa disponível");
        }
        JsonObject r = new JsonObject();
        r.add("MESAS", list);
        return ok(r);
    }

    /** assento.asp gmet 5: par1 event id, par2 seat id, par3 "LIB" releases a held seat. */
    private Reply releaseSeat(Map<String, String> p) {
        String key = number(p.get("par1")) + ":" + number(p.get("par2"));
        if (!"LIB".equals(p.get("par3"))) {
            return fail("Operação de assento desconhecida");
        }
        if (SOLD.equals(seats.get(key))) {
            return fail("Assento já vendido");
        }
        seats.remove(key);
        return ok(new JsonObject());
    }

    /** The seat-map page (form_mapa_app.php / mapa_img_app.php): map_id, eve_cod, tot_ing. */
    synchronized Reply mapPage(String page, Map<String, String> p) {
        int mapId = number(p.get("map_id")), eventId = number(p.get("eve_cod")), total = number(p.get("tot_ing"));
        Seed.MapSeed map = mapOfEvent(eventId, mapId);
        if (map == null) {
            return new Reply(404, "text/html; charset=UTF-8",
                    "<html><body>Mapa não encontrado</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Mapa ").append(mapId)
                .append("</title></head>\n<body>\n<h3>Selecione ").append(total).append(" assento(s)</h3>\n");
        if (page.equals("mapa_img_app.php")) {
            html.append("<img src=\"/imagem/mapa/mapa_").append(mapId).append(".png\" alt=\"Mapa\">\n");
        }
        html.append("<form id=\"mapa\">\n");
        for (Seed.SeatSeed s : map.assentos) {
            if (!seats.containsKey(eventId + ":" + s.id)) {
                html.append("<label><input type=\"checkbox\" name=\"assento\" value=\"").append(s.id).append("\">")
                        .append(s.rotulo).append("</label>\n");
            }
        }
        html.append("</form>\n<script>\n")
                .append("function send_map() {\n")
                .append("  var ids = [];\n")
                .append("  var marcados = document.querySelectorAll('input[name=assento]:checked');\n")
                .append("  for (var i = 0; i < marcados.length; i++) { ids.push(marcados[i].value); }\n")
                .append("  var xhr = new XMLHttpRequest();\n")
                .append("  xhr.open('GET', 'reserva_app.php?map_id=").append(mapId).append("&eve_cod=").append(eventId)
                .append("&tot_ing=").append(total).append("&assentos=' + ids.join(','), false);\n")
                .append("  xhr.send();\n")
                .append("  console.log(xhr.responseText);\n")
                .append("}\n</script>\n</body></html>\n");
        return new Reply(200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The hold the map page's send_map() requests (reserva_app.php): map_id, eve_cod, tot_ing and
     * assentos (seat ids, comma separated). Answers the JSON WebViewHandler reads.
     */
    synchronized Reply hold(Map<String, String> p) {
        int mapId = number(p.get("map_id")), eventId = number(p.get("eve_cod")), total = number(p.get("tot_ing"));
        Seed.MapSeed map = mapOfEvent(eventId, mapId);
        List<String> ids = list(p.get("assentos"));
        String error = null;
        JsonArray labels = new JsonArray(), seatIds = new JsonArray();
        if (map == null) {
            error = "Mapa não encontrado";
        } else if (ids.size() != total) {
            error = "Selecione " + total + " assento(s)";
        } else {
            for (String id : ids) {
                Seed.SeatSeed seat = null;
                for (Seed.SeatSeed s : map.assentos) {
                    if (String.valueOf(s.id).equals(id)) {
                        seat = s;
                    }
                }
                if (seat == null) {
                    error = "Assento inválido: " + id;
                } else if (seats.containsKey(eventId + ":" + id) || seatIds.contains(new JsonPrimitive(id))) {
                    error = "Assento " + seat.rotulo + " indisponível";
                } else {
                    labels.add(seat.rotulo);
                    seatIds.add(id);
                }
                if (error != null) {
                    break;
                }
            }
        }
        JsonObject r = new JsonObject();
        JsonObject app = new JsonObject();
        if (error != null) {
            r.addProperty("sucesso", "0");
            r.addProperty("flag", "erro");
            app.addProperty("erro", error);
        } else {
            for (JsonElement id : seatIds) {
                seats.put(eventId + ":" + id.getAsString(), HELD);
            }
            r.addProperty("sucesso", "1");
            r.addProperty("flag", "reserva");
            JsonObject selected = new JsonObject();
            selected.add("rotulo", labels);
            selected.add("id_assento", seatIds);
            app.add("assentos_selecionados", selected);
            app.addProperty("evento", String.valueOf(eventId));
            app.addProperty("mapa_id", String.valueOf(mapId));
        }
        r.add("app", app);
        return new Reply(200, "application/json; charset=UTF-8", ascii(COMPACT.toJson(r)));
    }

    synchronized String seatState(int eventId, int seatId) {
        return seats.getOrDefault(eventId + ":" + seatId, FREE);
    }

    // ---- sale ----

    /**
     * ingresso.asp gmet 1: par1 event, par2 item codes, par3 quantities (1 each), par4 table ids,
     * par5 seat ids (one of each per ticket, "0" for none), par7 saleType PG/CA, par8 P/A, par9
     * DIN/DEB/CAR, par10 client id, par11 pdv id, par13 pos id, par15 installments.
     */
    private Reply sale(Map<String, String> p) {
        Seed.EventSeed e = event(number(p.get("par1")));
        Seed.Terminal t = terminal(number(p.get("par11")));
        List<String> codes = list(p.get("par2")), tableIds = list(p.get("par4")), seatIds = list(p.get("par5"));
        String forma = text(p.get("par9")), saleType = text(p.get("par7")), tp = text(p.get("par8"));
        int installments = Math.max(1, number(p.get("par15")));
        Seed.ClientSeed client = client(number(p.get("par10")));
        if (e == null) {
            return fail("Evento não encontrado");
        }
        if (t == null) {
            return fail("PDV não encontrado");
        }
        if (codes.isEmpty()) {
            return fail("Nenhum ingresso informado");
        }
        if (!List.of("DIN", "DEB", "CAR").contains(forma)) {
            return fail("Forma de pagamento inválida");
        }
        if (client == null && ("A".equals(tp) || "S".equals(t.get("exige_cadastro")))) {
            return fail("Cliente não identificado");
        }
        if (installments > 1 && (!"CAR".equals(forma) || installments > Math.max(1, e.parcela))) {
            return fail("Parcelamento não permitido para esta venda");
        }
        Map<Seed.LotSeed, Integer> perLot = new LinkedHashMap<>();
        Map<Seed.TableSeed, Integer> perTable = new LinkedHashMap<>();
        Map<Seed.TableSeed, Seed.LotSeed> tableLot = new HashMap<>();
        List<Integer> seatsTaken = new ArrayList<>();
        List<ItemRef> refs = new ArrayList<>();
        List<Seed.TableSeed> tablesTaken = new ArrayList<>();
        for (int i = 0; i < codes.size(); i++) {
            ItemRef ref = items.get(number(codes.get(i)));
            if (ref == null || ref.event != e) {
                return fail("Ingresso " + codes.get(i) + " não pertence ao evento");
            }
            Seed.LotSeed lot = ref.lot;
            if ("DIN".equals(lot.forma_pagto) && !"DIN".equals(forma)) {
                return fail("O lote " + lot.nome + " só aceita pagamento em dinheiro");
            }
            if ("CAR".equals(lot.forma_pagto) && "DIN".equals(forma)) {
                return fail("O lote " + lot.nome + " só aceita pagamento em cartão");
            }
            Seed.TableSeed table = null;
            if ("S".equals(lot.mesa)) {
                String id = i < tableIds.size() ? tableIds.get(i) : "0";
                for (Seed.TableSeed ts : lot.mesas) {
                    if (ts.mes_id.equals(id)) {
                        table = ts;
                    }
                }
                if (table == null) {
                    return fail("Selecione a mesa do lote " + lot.nome);
                }
                perTable.merge(table, 1, Integer::sum);
                tableLot.put(table, lot);
            }
            int seat = i < seatIds.size() ? number(seatIds.get(i)) : 0;
            if (seat != 0) {
                String rotulo = seatLabel(e, seat);
                if (rotulo == null || (lot.mapa_id != 0 && !seatOfMap(lot.mapa_id, seat))) {
                    return fail("Assento inválido: " + seat);
                }
                if (SOLD.equals(seats.get(e.codigo + ":" + seat)) || seatsTaken.contains(seat)) {
                    return fail("Assento " + rotulo + " já vendido");
                }
                if (!HELD.equals(seats.get(e.codigo + ":" + seat))) {
                    return fail("Assento " + rotulo + " não foi reservado no mapa");
                }
            } else if (lot.mapa_id != 0) {
                return fail("Selecione o assento do lote " + lot.nome);
            }
            seatsTaken.add(seat);
            tablesTaken.add(table);
            refs.add(ref);
            perLot.merge(lot, 1, Integer::sum);
        }
        for (Map.Entry<Seed.LotSeed, Integer> l : perLot.entrySet()) {
            if (!"S".equals(l.getKey().mesa) && l.getValue() > left(l.getKey())) {
                return fail("O lote " + l.getKey().nome + " tem apenas " + left(l.getKey()) + " ingresso(s) disponível(is)");
            }
        }
        for (Map.Entry<Seed.TableSeed, Integer> m : perTable.entrySet()) {
            boolean whole = !"S".equals(tableLot.get(m.getKey()).assento_parcial);
            int free = tableFree(tableLot.get(m.getKey()), m.getKey());
            if (whole ? (free == 0 || m.getValue() > 1) : m.getValue() > free) {
                return fail(whole ? "A " + m.getKey().mes_numero + " já foi vendida"
                        : "A " + m.getKey().mes_numero + " tem apenas " + free + " lugar(es) disponível(is)");
            }
        }
        Sale s = new Sale(String.valueOf(nextSale++), e.codigo, t.pdvId(), number(p.get("par13")),
                client == null ? 0 : client.id, installments, forma, saleType, tp, "CA".equals(saleType) ? PENDING : PAID);
        for (int i = 0; i < refs.size(); i++) {
            ItemRef ref = refs.get(i);
            String code = String.format("%03d%09d", e.codigo % 1000, nextTicket++);
            String abada = "S".equals(flags(ref.lot).get("abada").getAsString()) ? "9" + code.substring(1) : "";
            Seed.TableSeed table = tablesTaken.get(i);
            s.tickets.add(new SoldTicket(code, abada, ref.item.ite_cod, ref.lot.lot_cod, seatsTaken.get(i),
                    table == null ? "0" : table.mes_id, cents(ref.item.valor),
                    cents("A".equals(tp) ? ref.item.taxa_adm : ref.item.taxa_adm_impressao)));
            if (seatsTaken.get(i) != 0) {
                seats.put(e.codigo + ":" + seatsTaken.get(i), SOLD);
            }
        }
        sales.add(s);
        JsonObject r = new JsonObject();
        r.addProperty("pag_id", s.pagId);
        r.addProperty("total_ingressos", String.valueOf(s.tickets.size()));
        r.addProperty("tot_geral", brl(s.total()));
        r.addProperty("tot_valor", brl(s.value()));
        r.addProperty("tot_taxa", brl(s.fees()));
        return ok(r);
    }

    /** ingresso.asp gmet 8: par1 sale id, par3 "S" when fetched again after printing (reprint). */
    private Reply soldTickets(Map<String, String> p, String host) {
        Sale s = sale(text(p.get("par1")));
        if (s == null) {
            return fail("Venda não encontrada");
        }
        if (CANCELLED.equals(s.status)) {
            return fail("Venda cancelada");
        }
        boolean reprint = "S".equals(p.get("par3"));
        Seed.EventSeed e = event(s.eventId);
        Seed.ClientSeed c = client(s.clientId);
        List<String> seatLabels = new ArrayList<>();
        for (SoldTicket t : s.tickets) {
            if (t.seatId != 0) {
                seatLabels.add(seatLabel(e, t.seatId));
            }
        }
        JsonArray list = new JsonArray();
        for (SoldTicket t : s.tickets) {
            if (reprint) {
                t.reprints++;
            }
            ItemRef ref = items.get(t.iteCod);
            Seed.TableSeed table = null;
            for (Seed.TableSeed ts : ref.lot.mesas) {
                if (ts.mes_id.equals(t.tableId)) {
                    table = ts;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("ing_id", t.code);
            o.addProperty("ing_cod", t.code);
            o.addProperty("ing_cod_abada", t.abadaCode);
            o.addProperty("ing_evento", String.valueOf(e.codigo));
            o.addProperty("ing_item_lote", String.valueOf(t.iteCod));
            o.addProperty("ing_lote", String.valueOf(t.lotCod));
            o.addProperty("ing_pdv", String.valueOf(s.pdvId));
            o.addProperty("ing_data_compra", s.date.format(DAY_TIME));
            o.addProperty("ing_acento", String.valueOf(t.seatId));
            o.addProperty("mas_id", String.valueOf(t.seatId));
            o.addProperty("ing_2via", reprint ? "S" : "N");
            o.addProperty("ing_valor", brl(t.value));
            o.addProperty("ing_taxa_adm", brl(t.fee));
            o.addProperty("data", e.data);
            o.addProperty("nome", e.nome);
            o.addProperty("horario", e.horario);
            o.addProperty("local", e.local);
            o.addProperty("cidade", e.cidade);
            o.addProperty("estado", e.estado);
            o.addProperty("logo", e.fundo.isEmpty() ? "" : "http://" + host + "/imagem/logo/" + e.fundo);
            o.addProperty("logo_posv", e.logo_posv);
            o.addProperty("rodape", e.rodape);
            o.addProperty("tipo_codigo", e.tipo_codigo);
            o.addProperty("emite_nota", e.emite_nota);
            o.addProperty("tipo_nota", e.tipo_nota);
            o.addProperty("qrcode_nota", e.qrcode_nota);
            o.addProperty("header_ingresso", e.header_ingresso);
            o.addProperty("footer_ingresso", e.footer_ingresso);
            Seed.PassSeed pass = ref.lot.permanente;
            o.addProperty("per_id", pass == null ? "0" : pass.per_id);
            o.addProperty("per_nome", pass == null ? "" : pass.per_nome);
            o.addProperty("per_data", pass == null ? "" : pass.per_data);
            o.addProperty("per_horario", pass == null ? "" : pass.per_horario);
            o.addProperty("per_local", pass == null ? "" : pass.per_local);
            o.addProperty("per_ativo", pass == null ? "N" : "S");
            o.addProperty("nome_setor", ref.sector.nome);
            o.addProperty("setor_lote", ref.sector.nome);
            o.addProperty("lote_nome", ref.item.nome);
            o.addProperty("numero_lote", ref.lot.nome);
            o.addProperty("rotulo_assento", t.seatId != 0 ? seatLabel(e, t.seatId) : table != null ? table.mes_numero : "");
            o.addProperty("mes_id", t.tableId);
            o.addProperty("mes_numero", table == null ? "" : table.mes_numero);
            o.addProperty("mes_label", table == null ? "" : table.mes_numero);
            o.addProperty("mes_acentos", table == null ? "" : String.valueOf(table.mes_lugares));
            o.addProperty("usu_id", String.valueOf(s.clientId));
            o.addProperty("titular_nome", c == null ? "" : c.nome);
            o.addProperty("pag_cpf_usuario", c == null ? "" : c.cpf);
            o.addProperty("identificacao_usuario", t.cpf);
            o.addProperty("id_funcional", "");
            o.addProperty("pag_aniversariante", "N");
            o.addProperty("pag_lista_num_assentos", String.join(",", seatLabels));
            o.addProperty("pag_forma", s.forma);
            o.addProperty("pag_bandeira", s.bandeira);
            o.addProperty("pag_autorizacao", s.autorizacao);
            o.addProperty("pag_valor", brl(s.value()));
            o.addProperty("pag_taxa_adm", brl(s.fees()));
            o.addProperty("pag_valor_total", brl(s.total()));
            for (Map.Entry<String, JsonElement> f : flags(ref.lot).entrySet()) {
                o.add(f.getKey(), f.getValue());
            }
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("pag_id", s.pagId);
        r.add("INGRESSOS", list);
        return ok(r);
    }

    /** ingresso.asp gmet 10: par1 event, par2 CPFs (comma separated, one per ticket). */
    private Reply validateCpfs(Map<String, String> p) {
        Seed.EventSeed e = event(number(p.get("par1")));
        if (e == null) {
            return fail("Evento não encontrado");
        }
        String refusal = cpfRefusal(e, list(p.get("par2")), null);
        return refusal == null ? ok(new JsonObject()) : fail(refusal);
    }

    /** ingresso.asp gmet 11: par1 sale id, par2 CPFs in ticket order. */
    private Reply registerCpfs(Map<String, String> p) {
        Sale s = sale(text(p.get("par1")));
        List<String> cpfs = list(p.get("par2"));
        if (s == null) {
            return fail("Venda não encontrada");
        }
        if (cpfs.size() > s.tickets.size()) {
            return fail("Mais CPFs que ingressos na venda");
        }
        String refusal = cpfRefusal(event(s.eventId), cpfs, s);
        if (refusal != null) {
            return fail(refusal);
        }
        for (int i = 0; i < cpfs.size(); i++) {
            s.tickets.get(i).cpf = maskCpf(cpfs.get(i));
        }
        return ok(new JsonObject());
    }

    private String cpfRefusal(Seed.EventSeed e, List<String> cpfs, Sale except) {
        if (cpfs.isEmpty()) {
            return "Nenhum CPF informado";
        }
        Map<String, Integer> count = new LinkedHashMap<>();
        for (String cpf : cpfs) {
            if (!validCpf(cpf)) {
                return "CPF inválido: " + cpf;
            }
            count.merge(digits(cpf), 1, Integer::sum);
        }
        if ("S".equals(e.limita_compra_pos)) {
            for (Map.Entry<String, Integer> c : count.entrySet()) {
                long used = sales.stream().filter(s -> s != except && s.eventId == e.codigo && !CANCELLED.equals(s.status))
                        .flatMap(s -> s.tickets.stream()).filter(t -> digits(t.cpf).equals(c.getKey())).count();
                if (used + c.getValue() > e.qtde_cpf) {
                    return "O CPF " + maskCpf(c.getKey()) + " excede o limite de " + e.qtde_cpf + " ingresso(s) por CPF";
                }
            }
        }
        return null;
    }

    /** emissao.php: par1 sale id, par2 buyer CPF (may be empty), par3 ticket code (empty: one invoice for the sale). */
    synchronized Reply invoice(Map<String, String> p, String host) {
        Sale s = sale(text(p.get("par1")));
        if (s == null) {
            return fail("Venda não encontrada");
        }
        Seed.EventSeed e = event(s.eventId);
        if (!"S".equals(e.emite_nota)) {
            return fail("Evento não emite nota fiscal");
        }
        String code = text(p.get("par3"));
        long cents = s.total();
        int count = s.tickets.size();
        if (!code.isEmpty()) {
            SoldTicket ticket = null;
            for (SoldTicket t : s.tickets) {
                if (t.code.equals(code)) {
                    ticket = t;
                }
            }
            if (ticket == null) {
                return fail("Ingresso não pertence à venda");
            }
            cents = ticket.value + ticket.fee;
            count = 1;
        }
        String cpf = text(p.get("par2"));
        Invoice issued = null;
        for (Invoice i : invoices) {
            if (i.pagId.equals(s.pagId) && String.valueOf(i.ticketCode).equals(code.isEmpty() ? "null" : code)) {
                issued = i;
            }
        }
        if (issued == null) {
            int n = nextInvoice++;
            String chave = String.format("35%02d%02d12345678000190650010%08d1%08d", s.date.getYear() % 100,
                    s.date.getMonthValue(), n, number(s.pagId));
            chave = chave + (chave.chars().map(ch -> ch - '0').sum() % 10);
            issued = new Invoice(s.pagId, code.isEmpty() ? null : code, cpf, String.format("%09d", n), chave, cents);
            invoices.add(issued);
        }
        String url = "http://" + host + "/nfce/consulta";
        JsonObject r = new JsonObject();
        r.addProperty("protocolo", "13526" + issued.numero + s.date.getYear());
        r.addProperty("serie", "1");
        r.addProperty("numero", issued.numero);
        r.addProperty("url", url);
        r.addProperty("chave", issued.chave);
        r.addProperty("dados_l1", "Qtde. total de itens: " + count);
        r.addProperty("dados_l2", "Valor total R$ " + brl(cents));
        r.addProperty("dados_l3", "Forma de pagamento: " + formaName(s.forma));
        r.addProperty("dados_l4", "Consulte pela chave de acesso em " + url);
        r.addProperty("dados_l5", url + "?chNFe=" + issued.chave);
        r.addProperty("dados_l6", issued.cpf.isEmpty() ? "Consumidor não identificado" : "CPF do consumidor: " + issued.cpf);
        r.addProperty("dados_l7", "Emissão: " + LocalDateTime.now().format(DAY_TIME_SECONDS));
        return ok(r);
    }

    // ---- card payments ----

    /**
     * acquire_pseg.php (POST, form-urlencoded, as PagseguroHandler sends it): the PagSeguro
     * terminal's approved transaction for a pending card sale: pag_id, amount (in cents),
     * card_brand, transaction_code, host_nsu and the other fields of the transaction.
     */
    synchronized Reply pagseguro(Map<String, String> form) {
        Sale s = sale(text(form.get("pag_id")));
        if (s == null) {
            return posted(fail("Venda não encontrada"));
        }
        if (!"pagseguro".equals(terminal(s.pdvId).get("tipo_tef")) || CANCELLED.equals(s.status)) {
            return posted(fail("Venda não aguarda pagamento PagSeguro"));
        }
        if (number(form.get("amount")) != s.total()) {
            return posted(fail("Valor da transação (R$ " + brl(number(form.get("amount"))) + ") difere do valor da venda (R$ "
                    + brl(s.total()) + ")"));
        }
        if (PENDING.equals(s.status)) {
            s.status = PAID;
            s.bandeira = text(form.get("card_brand"));
            s.autorizacao = text(form.get("transaction_code"));
            s.confirmedBy = "PAGSEGURO";
        }
        JsonObject r = new JsonObject();
        r.addProperty("pag_id", s.pagId);
        r.addProperty("status", s.status);
        return posted(ok(r));
    }

    /** ConnectionURL.postMethod reads every answer in UTF-8. */
    private static Reply posted(Reply iso) {
        String text = new String(iso.body, StandardCharsets.ISO_8859_1);
        return new Reply(iso.code, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** mpapi.asp gmet 1: par1 sale id; creates the Point payment of a pending card sale. */
    private Reply pointCreate(Map<String, String> p) {
        Sale s = sale(text(p.get("par1")));
        if (s == null) {
            return fail("Venda não encontrada");
        }
        Seed.Terminal t = terminal(s.pdvId);
        if (!"mercadopago".equals(t.get("tipo_tef")) || !PENDING.equals(s.status)) {
            return fail("Venda não aguarda pagamento Mercado Pago");
        }
        String device = t.get("id_device_tef");
        for (PointPayment pp : pointPayments) {
            if (pp.device.equals(device) && "open".equals(pp.status)) {
                return point(409, mpError("device_busy", "O terminal " + device + " já tem um pagamento em andamento"));
            }
        }
        PointPayment pp = new PointPayment(String.format("pi-standin-%04d", nextPoint++), s.pagId, device,
                "CAR".equals(s.forma) ? "credit_card" : "debit_card", s.total());
        pointPayments.add(pp);
        JsonObject r = pointJson(pp);
        r.addProperty("status", "created");
        return point(200, r);
    }

    /** mpapi.asp gmet 2: par1 Point payment id, par2 sale id; open at the first check, approved at the next. */
    private Reply pointStatus(Map<String, String> p) {
        PointPayment pp = pointPayment(text(p.get("par1")));
        if (pp == null || !pp.pagId.equals(text(p.get("par2")))) {
            return point(404, mpError("not_found", "Pagamento não encontrado"));
        }
        // In this stub a payment turns approved on its second status query, with no card involved
        // and no rejected outcome. A real Mercado Pago Point payment stays open until the customer
        // pays on the device, and it can end in a state other than approved.
        if ("open".equals(pp.status) && pp.checks++ > 0) {
            pp.status = "approved";
            Sale s = sale(pp.pagId);
            s.status = PAID;
            // The brand here is a fixed value chosen by payment type: VISA for credit, MAESTRO for
            // debit. A real card payment reports the brand of the card actually used.
            s.bandeira = "credit_card".equals(pp.type) ? "VISA" : "MAESTRO";
            // Authorization codes here come from a local counter. A real card payment's
            // authorization code is issued when the card payment is approved.
            s.autorizacao = String.valueOf(nextAuthorization++);
            s.confirmedBy = "MERCADOPAGO";
        }
        return point(200, pointJson(pp));
    }

    /** mpapi.asp gmet 3: par1 the Point device; cancels its payment in progress and the sale. */
    private Reply pointCancel(Map<String, String> p) {
        String device = text(p.get("par1"));
        PointPayment open = null;
        for (PointPayment pp : pointPayments) {
            if (pp.device.equals(device) && "open".equals(pp.status)) {
                open = pp;
            }
        }
        if (open == null) {
            return point(404, mpError("not_found", "Nenhum pagamento em andamento no terminal " + device));
        }
        open.status = "cancelled";
        Sale s = sale(open.pagId);
        s.status = CANCELLED;
        for (SoldTicket t : s.tickets) {
            if (t.seatId != 0) {
                seats.remove(s.eventId + ":" + t.seatId);
            }
        }
        return point(200, pointJson(open));
    }

    private JsonObject pointJson(PointPayment pp) {
        JsonObject r = new JsonObject();
        r.addProperty("id", pp.id);
        r.addProperty("status", pp.status);
        r.addProperty("amount", BigDecimal.valueOf(pp.cents, 2));
        r.addProperty("payment_type", pp.type);
        r.addProperty("device_id", pp.device);
        r.addProperty("external_reference", pp.pagId);
        return r;
    }

    private static JsonObject mpError(String error, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("error", error);
        r.addProperty("message", message);
        return r;
    }

    /** The Point API answers compact JSON in UTF-8 (the app looks for "status":"created" with no space). */
    private static Reply point(int code, JsonObject json) {
        return new Reply(code, "application/json; charset=UTF-8", ascii(COMPACT.toJson(json)));
    }

    /** Compact JSON with every non-ASCII letter escaped, so it reads the same in any charset. */
    private static byte[] ascii(String json) {
        StringBuilder out = new StringBuilder();
        json.chars().forEach(ch -> out.append(ch < 128 ? String.valueOf((char) ch) : String.format("\\u%04x", ch)));
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- cashier, reports, producers ----

    /** pdv.asp gmet 10: par1 pdv id; the open period's paid sales per payment form, cash less cash withdrawals. */
    private Reply cashierValues(Map<String, String> p) {
        Seed.Terminal t = terminal(number(p.get("par1")));
        if (t == null) {
            return fail("PDV não encontrado");
        }
        JsonObject r = new JsonObject();
        for (String forma : List.of("DIN", "DEB", "CAR")) {
            List<Sale> of = periodSales(t.pdvId(), s -> s.forma.equals(forma));
            long value = of.stream().mapToLong(Sale::value).sum(), fees = of.stream().mapToLong(Sale::fees).sum();
            if (forma.equals("DIN")) {
                value -= withdrawn(t.pdvId(), w -> w.forma.equals("DIN") && !w.supervisor);
                fees -= withdrawn(t.pdvId(), w -> w.forma.equals("DIN") && w.supervisor);
            }
            String suffix = forma.equals("CAR") ? "cre" : forma.toLowerCase(Locale.ROOT);
            r.addProperty("qtd_" + suffix, String.valueOf(of.stream().mapToInt(s -> s.tickets.size()).sum()));
            r.addProperty("val_" + suffix, brl(value));
            r.addProperty("val_" + suffix + "_taxa", brl(fees));
        }
        Close last = null;
        for (Close c : closes) {
            if (c.pdvId == t.pdvId()) {
                last = c;
            }
        }
        r.addProperty("data_ultima", last == null ? "Nenhum" : last.date.format(DAY_TIME_SECONDS));
        return ok(r);
    }

    /** pdv.asp gmet 11: par1 pdv id, par2 pos id; closes the open period. */
    private Reply cashierClose(Map<String, String> p) {
        Seed.Terminal t = terminal(number(p.get("par1")));
        if (t == null) {
            return fail("PDV não encontrado");
        }
        String logId = String.valueOf(nextClose++);
        List<Sale> closed = periodSales(t.pdvId(), s -> true);
        List<Withdrawal> taken = new ArrayList<>();
        for (Withdrawal w : withdrawals) {
            if (w.pdvId == t.pdvId() && w.closeLogId == null) {
                taken.add(w);
            }
        }
        closed.forEach(s -> s.closeLogId = logId);
        taken.forEach(w -> w.closeLogId = logId);
        closes.add(new Close(logId, t.pdvId(), number(p.get("par2")), Collections.unmodifiableList(closed),
                Collections.unmodifiableList(taken)));
        JsonObject r = new JsonObject();
        r.addProperty("log_id", logId);
        return ok(r);
    }

    /** relatorios.asp gmet 1: par1 pdv id, par3 close log id; the closed period's lots and payment forms. */
    private Reply closeReport(Map<String, String> p) {
        Close close = null;
        for (Close c : closes) {
            if (c.logId.equals(text(p.get("par3"))) && c.pdvId == number(p.get("par1"))) {
                close = c;
            }
        }
        if (close == null) {
            return fail("Fechamento não encontrado");
        }
        Map<String, long[]> lots = new LinkedHashMap<>(), forms = new LinkedHashMap<>();
        for (Sale s : close.sales) {
            for (SoldTicket t : s.tickets) {
                add(lots, s.eventId + "|" + t.iteCod, t);
                add(forms, s.eventId + "|" + s.forma, t);
            }
        }
        JsonArray lotList = new JsonArray(), formList = new JsonArray();
        for (Map.Entry<String, long[]> l : lots.entrySet()) {
            ItemRef ref = items.get(number(l.getKey().split("\\|")[1]));
            JsonObject o = new JsonObject();
            o.addProperty("lot_cod", ref.lot.lot_cod);
            o.addProperty("lot_nome", ref.item.nome);
            o.addProperty("nome_evento", ref.event.nome);
            o.addProperty("lot_permanente", "N");
            o.addProperty("cod_evento", String.valueOf(ref.event.codigo));
            o.addProperty("setor", ref.sector.nome);
            o.addProperty("vlsemtaxa", brl(l.getValue()[1]));
            o.addProperty("quantidade", l.getValue()[0]);
            o.addProperty("valor", brl(l.getValue()[1] + l.getValue()[2]));
            lotList.add(o);
        }
        for (Map.Entry<String, long[]> f : forms.entrySet()) {
            String[] key = f.getKey().split("\\|");
            JsonObject o = new JsonObject();
            o.addProperty("nome_evento", event(number(key[0])).nome);
            o.addProperty("pag_forma", key[1]);
            o.addProperty("quantidade", f.getValue()[0]);
            o.addProperty("valor", brl(f.getValue()[1] + f.getValue()[2]));
            o.addProperty("taxa", brl(f.getValue()[2]));
            formList.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("LOTES", lotList);
        r.add("PAGAMENTOS", formList);
        r.add("PERMANENTE", new JsonArray());
        return ok(r);
    }

    /** relatorios.asp gmet 11: par1 pdv id, par2 pos id; tickets of the open period per event and item. */
    private Reply ticketReport(Map<String, String> p) {
        int pos = number(p.get("par2"));
        JsonArray list = new JsonArray();
        for (Seed.EventSeed e : seed.eventos) {
            Map<String, long[]> lots = new LinkedHashMap<>();
            for (Sale s : periodSales(number(p.get("par1")), s -> s.eventId == e.codigo && s.posId == pos)) {
                s.tickets.forEach(t -> add(lots, items.get(t.iteCod).item.nome, t));
            }
            if (lots.isEmpty()) {
                continue;
            }
            JsonArray lotList = new JsonArray();
            long total = 0;
            for (Map.Entry<String, long[]> l : lots.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("Lote", l.getKey());
                o.addProperty("Qtd", String.valueOf(l.getValue()[0]));
                o.addProperty("Value", dot(l.getValue()[1] + l.getValue()[2]));
                total += l.getValue()[1] + l.getValue()[2];
                lotList.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("Event", e.nome);
            o.addProperty("Total", dot(total));
            o.add("Lotes", lotList);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("LISTA", list);
        return ok(r);
    }

    /** relatorios.asp gmet 10: par1 pdv id, par2 pos id; the open period's amounts per event and payment form. */
    private Reply paymentReport(Map<String, String> p) {
        int pos = number(p.get("par2"));
        JsonArray list = new JsonArray();
        for (Seed.EventSeed e : seed.eventos) {
            List<Sale> of = periodSales(number(p.get("par1")), s -> s.eventId == e.codigo && s.posId == pos);
            if (of.isEmpty()) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("Event", e.nome);
            String[][] names = {{"DIN", "Cash"}, {"CAR", "Credit"}, {"DEB", "Debit"}};
            for (String[] n : names) {
                o.addProperty(n[1], dot(of.stream().filter(s -> s.forma.equals(n[0])).mapToLong(Sale::total).sum()));
                o.addProperty(n[1] + "_Qtd", String.valueOf(of.stream().filter(s -> s.forma.equals(n[0]))
                        .mapToInt(s -> s.tickets.size()).sum()));
            }
            o.addProperty("Total", dot(of.stream().mapToLong(Sale::total).sum()));
            o.addProperty("Total_Qtd", String.valueOf(of.stream().mapToInt(s -> s.tickets.size()).sum()));
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("FORMAS", list);
        return ok(r);
    }

    /** produtor.asp gmet 1: par2 producer password. */
    private Reply producerPass(Map<String, String> p) {
        for (Seed.ProducerSeed pr : seed.produtores) {
            if (pr.senha.equals(text(p.get("par2")))) {
                return ok(pr.produtor.deepCopy());
            }
        }
        return fail("Senha de produtor inválida");
    }

    /**
     * produtor.asp gmet 3, as AssyncWithdrawValue fills it: par1 event id, par2 pdv id, par3 DIN or
     * CAR, par4 supervisor flag. The open period's paid ticket values (fees for a supervisor) in
     * cash, or by card (debit and credit), less what was already withdrawn from that balance.
     */
    private Reply producerBalance(Map<String, String> p) {
        if (event(number(p.get("par1"))) == null || terminal(number(p.get("par2"))) == null) {
            return fail("Evento ou PDV não encontrado");
        }
        JsonObject r = new JsonObject();
        r.addProperty("saldo", dot(balance(number(p.get("par1")), number(p.get("par2")), text(p.get("par3")),
                "S".equals(p.get("par4")))));
        return ok(r);
    }

    private long balance(int eventId, int pdvId, String forma, boolean supervisor) {
        long sold = periodSales(pdvId, s -> s.eventId == eventId && ("DIN".equals(forma) == "DIN".equals(s.forma)))
                .stream().mapToLong(s -> supervisor ? s.fees() : s.value()).sum();
        return sold - withdrawn(pdvId, w -> w.eventId == eventId && w.forma.equals(forma) && w.supervisor == supervisor);
    }

    /**
     * produtor.asp gmet 4, as AssyncWithdrawOperation fills it: par1 event id, par2 pdv id, par3
     * producer id, par4 amount ("50.0"), par5 DIN or CAR, par6 supervisor flag.
     */
    private Reply withdraw(Map<String, String> p) {
        int eventId = number(p.get("par1")), pdvId = number(p.get("par2"));
        Seed.ProducerSeed producer = null;
        for (Seed.ProducerSeed pr : seed.produtores) {
            if (pr.proId().equals(text(p.get("par3")))) {
                producer = pr;
            }
        }
        String forma = text(p.get("par5"));
        if (producer == null) {
            return fail("Produtor não encontrado");
        }
        if (event(eventId) == null || terminal(pdvId) == null || !List.of("DIN", "CAR").contains(forma)) {
            return fail("Evento, PDV ou forma de retirada inválidos");
        }
        if (!producer.supervisor() && !producer.eventos.contains(eventId)) {
            return fail("Produtor sem acesso a este evento");
        }
        long cents;
        try {
            cents = new BigDecimal(text(p.get("par4"))).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (ArithmeticException | NumberFormatException ex) {
            return fail("Valor inválido");
        }
        long available = balance(eventId, pdvId, forma, producer.supervisor());
        if (cents <= 0) {
            return fail("Valor inválido");
        }
        if (cents > available) {
            return fail("Saldo insuficiente: disponível R$ " + brl(available));
        }
        Withdrawal w = new Withdrawal(String.valueOf(nextWithdrawal++), eventId, pdvId, producer.proId(), forma,
                producer.supervisor(), cents);
        withdrawals.add(w);
        JsonObject r = new JsonObject();
        r.addProperty("ret_id", w.retId);
        r.addProperty("saldo", dot(available - cents));
        return ok(r);
    }

    /** pagamento.asp gmet 10: par1 pdv id, par2 pos id; the terminal's last paid sale. */
    private Reply lastTransaction(Map<String, String> p) {
        Sale last = null;
        for (Sale s : sales) {
            if (s.pdvId == number(p.get("par1")) && s.posId == number(p.get("par2")) && PAID.equals(s.status)) {
                last = s;
            }
        }
        if (last == null) {
            return fail("Nenhuma venda encontrada para este PDV");
        }
        JsonObject r = new JsonObject();
        r.addProperty("pag_id", last.pagId);
        r.addProperty("data_compra", last.date.format(DAY_TIME_SECONDS));
        return ok(r);
    }

    // ---- lookups and sums ----

    Seed.Terminal terminal(int pdvId) {
        for (Seed.Terminal t : seed.terminais) {
            if (t.pdvId() == pdvId) {
                return t;
            }
        }
        return null;
    }

    private Seed.EventSeed event(int id) {
        for (Seed.EventSeed e : seed.eventos) {
            if (e.codigo == id) {
                return e;
            }
        }
        return null;
    }

    private ItemRef lot(int lotCod) {
        for (ItemRef r : items.values()) {
            if (r.lot.lot_cod == lotCod) {
                return r;
            }
        }
        return null;
    }

    private Seed.ClientSeed client(int id) {
        for (Seed.ClientSeed c : clients) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Seed.ClientSeed clientByCpf(String cpf) {
        for (Seed.ClientSeed c : clients) {
            if (!digits(cpf).isEmpty() && digits(c.cpf).equals(digits(cpf))) {
                return c;
            }
        }
        return null;
    }

    private Sale sale(String pagId) {
        for (Sale s : sales) {
            if (s.pagId.equals(pagId)) {
                return s;
            }
        }
        return null;
    }

    private PointPayment pointPayment(String id) {
        for (PointPayment pp : pointPayments) {
            if (pp.id.equals(id)) {
                return pp;
            }
        }
        return null;
    }

    /** The map, when some lot of the event uses it. */
    private Seed.MapSeed mapOfEvent(int eventId, int mapId) {
        Seed.EventSeed e = event(eventId);
        boolean used = e != null && e.setores.stream().flatMap(s -> s.lotes.stream()).anyMatch(l -> l.mapa_id == mapId);
        for (Seed.MapSeed m : seed.mapas) {
            if (used && m.mapa_id == mapId) {
                return m;
            }
        }
        return null;
    }

    private boolean seatOfMap(int mapId, int seatId) {
        return seed.mapas.stream().anyMatch(m -> m.mapa_id == mapId && m.assentos.stream().anyMatch(s -> s.id == seatId));
    }

    private String seatLabel(Seed.EventSeed e, int seatId) {
        for (Seed.SectorSeed s : e.setores) {
            for (Seed.LotSeed l : s.lotes) {
                Seed.MapSeed m = l.mapa_id == 0 ? null : mapOfEvent(e.codigo, l.mapa_id);
                for (Seed.SeatSeed seat : m == null ? List.<Seed.SeatSeed>of() : m.assentos) {
                    if (seat.id == seatId) {
                        return seat.rotulo;
                    }
                }
            }
        }
        return null;
    }

    /** Tickets a lot has left: its stock less what unfinished and paid sales took; for tables, the free tables or seats. */
    private int left(Seed.LotSeed lot) {
        if ("S".equals(lot.mesa)) {
            return lot.mesas.stream().mapToInt(t -> tableFree(lot, t)).sum();
        }
        long taken = sales.stream().filter(s -> !CANCELLED.equals(s.status)).flatMap(s -> s.tickets.stream())
                .filter(t -> t.lotCod == lot.lot_cod).count();
        return (int) (lot.estoque - taken);
    }

    /** A whole table: 1 while unsold; a partial-seat table: its seats not sold. */
    private int tableFree(Seed.LotSeed lot, Seed.TableSeed table) {
        int sold = tableSold(table.mes_id);
        return "S".equals(lot.assento_parcial) ? table.mes_lugares - sold : sold == 0 ? 1 : 0;
    }

    private int tableSold(String mesId) {
        return (int) sales.stream().filter(s -> !CANCELLED.equals(s.status)).flatMap(s -> s.tickets.stream())
                .filter(t -> t.tableId.equals(mesId)).count();
    }

    /** The paid sales of the pdv's open period (since its last close). */
    private List<Sale> periodSales(int pdvId, Predicate<Sale> filter) {
        List<Sale> out = new ArrayList<>();
        for (Sale s : sales) {
            if (s.pdvId == pdvId && PAID.equals(s.status) && s.closeLogId == null && filter.test(s)) {
                out.add(s);
            }
        }
        return out;
    }

    private long withdrawn(int pdvId, Predicate<Withdrawal> filter) {
        return withdrawals.stream().filter(w -> w.pdvId == pdvId && w.closeLogId == null && filter.test(w))
                .mapToLong(w -> w.cents).sum();
    }

    /** The lot's print flags with their defaults. */
    private static JsonObject flags(Seed.LotSeed lot) {
        JsonObject f = new JsonObject();
        for (String flag : List.of("lot_imp_ingresso", "lot_imp_valor", "lot_imp_data", "lot_imp_num_lote", "imp_taxa_adm")) {
            f.addProperty(flag, "S");
        }
        f.addProperty("abada", "N");
        f.addProperty("ticket_controle", "N");
        f.addProperty("label_vale", "");
        f.addProperty("imp_obs", "");
        lot.impressao.entrySet().forEach(e -> f.add(e.getKey(), e.getValue()));
        return f;
    }

    /** Adds a ticket to a {count, value, fees} row. */
    private static void add(Map<String, long[]> rows, String key, SoldTicket t) {
        long[] row = rows.computeIfAbsent(key, k -> new long[3]);
        row[0]++;
        row[1] += t.value;
        row[2] += t.fee;
    }

    private static String formaName(String forma) {
        return forma.equals("DIN") ? "Dinheiro" : forma.equals("DEB") ? "Cartão de Débito" : "Cartão de Crédito";
    }

    // ---- formats ----

    static long cents(BigDecimal amount) {
        return amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }

    /** Brazilian form that Parse.toDouble/fixDouble read: "1.234,56". */
    static String brl(long cents) {
        return String.format(new Locale("pt", "BR"), "%,.2f", BigDecimal.valueOf(cents, 2));
    }

    /** Dot-decimal form that Double.parseDouble reads: "1234.56". */
    static String dot(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String maskCpf(String cpf) {
        String d = digits(cpf);
        return d.length() != 11 ? cpf : d.substring(0, 3) + "." + d.substring(3, 6) + "." + d.substring(6, 9) + "-" + d.substring(9);
    }

    /** CPF check digits (the same rule as gestor.utils.CheckCPF). */
    static boolean validCpf(String cpf) {
        String d = digits(cpf);
        if (d.length() != 11 || d.chars().distinct().count() == 1) {
            return false;
        }
        for (int n = 9; n <= 10; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++) {
                sum += (d.charAt(i) - '0') * (n + 1 - i);
            }
            int r = 11 - sum % 11;
            if ((r >= 10 ? 0 : r) != d.charAt(n) - '0') {
                return false;
            }
        }
        return true;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(text(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** A comma-separated list without empty entries (the app leaves a trailing comma). */
    private static List<String> list(String s) {
        List<String> out = new ArrayList<>();
        for (String part : text(s).split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    // ---- replies ----

    /** Pretty JSON (so the text holds "statusId": "00") in ISO-8859-1, as ConnectionURL.getMethod reads it. */
    static Reply ok(JsonObject fields) {
        JsonObject r = new JsonObject();
        r.addProperty("statusId", "00");
        fields.entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        return json(200, r);
    }

    static Reply fail(String message) {
        return fail(200, message);
    }

    /** A refusal: statusId "01" and the statusMsg the app shows. */
    static Reply fail(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("statusId", code == 200 ? "01" : "99");
        r.addProperty("statusMsg", message);
        return json(code, r);
    }

    /** 200 bodies go out in ISO-8859-1 (getMethod reads them so), others in UTF-8 (it reads the error stream so). */
    private static Reply json(int code, JsonObject r) {
        Charset cs = code == 200 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
        return new Reply(code, "application/json; charset=" + cs.name(), PRETTY.toJson(r).getBytes(cs));
    }
}
