/*
 * Turns back-office JSON replies into model objects and single values. Most methods first delete
 * runs of four spaces, then either strip the status keys with clearJson and hand the rest to the
 * shared Gson instance, or pull a named array out with org.json and pass it to parseJsonToList.
 * Lists holding money fields are rewritten from comma decimals by fixDouble before Gson sees them.
 * Errors are mostly printed and swallowed, giving an empty list, null, an empty string or 0
 * instead of an exception.
 */
package gestor.utils;

import com.google.gson.Gson;

import gestor.handler.CashierClosePrintHandler;
import gestor.model.CashierValue;
import gestor.model.Client;
import gestor.model.Event;
import gestor.model.FinalTicket;
import gestor.model.IJsonObject;
import gestor.model.Invoice;
import gestor.model.Order;
import gestor.model.POS;
import gestor.model.Payment;
import gestor.model.PaymentReport;
import gestor.model.Producer;
import gestor.model.Sector;
import gestor.model.TableConfig;
import gestor.model.TicketReport;
import gestor.model.TicketType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class Parse<E> {

    /**
     * Used by the instance methods that map JSON onto models; the static methods rely on org.json
     * alone.
     */
    Gson gson = new Gson();

    @SuppressWarnings("unchecked")
    private List<E> parseJsonToList(String json, IJsonObject jo) {
        List<E> list = null;
        String jsonWithArrayBrackets = null;
        try {
			/*
			 * Caso o Json nao seja uma Array ele coloca o mesmo dentro de
			 * colchetes
			 */
            if (json.charAt(0) != '[') {
                jsonWithArrayBrackets = "[" + json + "]";
            } else {
                jsonWithArrayBrackets = json;
            }
            list = (List<E>) gson.fromJson(jsonWithArrayBrackets, jo.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    public String clearJson(String json) {

        // Deletes every run of four spaces anywhere in the text, including inside string values,
        // before parsing.
        String mainData = json.replaceAll("    ", "");
        JSONObject mainObject;
        try {
            mainObject = new JSONObject(mainData);
            // Drops the reply's status keys so only the payload fields remain for Gson to map.
            mainObject.remove("statusId");
            mainObject.remove("statusMsg");
            mainObject.remove("Metodo");
            return mainObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when the text isn't a JSON object; the space-stripped text is then returned
        // with its status keys untouched.
        return mainData;
    }

    /**
     * Gson failures surface as unchecked exceptions; ParseException is declared but not raised in
     * this body.
     */
    public POS parseLogin(final String json) throws ParseException {

        String jsonWithoutStatus = clearJson(json);
        return gson.fromJson(jsonWithoutStatus, POS.class);
    }

    public Client parseClient(final String json) throws ParseException {

        String jsonWithoutStatus = clearJson(json);
        return gson.fromJson(jsonWithoutStatus, Client.class);
    }

    @SuppressWarnings("rawtypes")
    public ArrayList<Sector> parseSectorList(String jsonString) throws ParseException {

        String mainData = jsonString.replaceAll("    ", "");
        JSONObject mainObject;
        // Starts as an empty list, which is returned when the reply has no SETOR key or isn't
        // JSON; if parseJsonToList fails instead, the method returns null.
        List sectorList = new ArrayList();
        try {
            mainObject = new JSONObject(mainData);
            Object sectorData = mainObject.get("SETOR");
            String sectorListJson = sectorData.toString();
            sectorList = parseJsonToList(sectorListJson, new Sector());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (ArrayList<Sector>) sectorList;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList<Event> parseEventsList(String json) throws ParseException {

        String mainData = json.replaceAll("    ", "");
        JSONObject mainObject;
        List eventsList = new ArrayList();
        try {
            mainObject = new JSONObject(mainData);
            // Same contract as parseSectorList, reading the Lista key: empty list when the key is
            // missing, null when Gson fails.
            Object eventsData = mainObject.get("Lista");
            String eventsListJson = eventsData.toString();
            eventsList = parseJsonToList(eventsListJson, new Event());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (ArrayList<Event>) eventsList;

    }

    public String parseConfirmSaleID(final String jsonString) {

        String mainData = jsonString;
        JSONObject mainObject;
        String pagId = "";
        try {
            mainObject = new JSONObject(mainData);
            // Reads pag_id without deleting spaces; any failure, including a missing key, leaves
            // the empty string.
            pagId = mainObject.get("pag_id").toString();
        } catch (Exception e) {
            // do nothing
        }
        return pagId;
    }


    @SuppressWarnings("rawtypes")
    public ArrayList<FinalTicket> parseFinalTicketList(String json) {

        String mainData = json.replaceAll("    ", "");
        JSONObject mainObject;
        List finaTicketList = new ArrayList();
        try {
            mainObject = new JSONObject(mainData);
            // Each ticket in INGRESSOS must carry all five money fields; one missing key raises
            // JSONException and the whole list comes back empty.
            Object finalTicket = mainObject.get("INGRESSOS");
            String finaTicketJson = finalTicket.toString();
            JSONArray array = new JSONArray(finaTicketJson);
            String aux = null;
            for (int i = 0; i < array.length(); i++) {

                // fixDouble turns "1.234,56" into "1234.56", and that string is written back in
                // place of the original value.
                aux = fixDouble(array.getJSONObject(i).get("ing_valor").toString());
                array.getJSONObject(i).put("ing_valor", aux);

                aux = fixDouble(array.getJSONObject(i).get("ing_taxa_adm").toString());
                array.getJSONObject(i).put("ing_taxa_adm", aux);

                aux = fixDouble(array.getJSONObject(i).get("pag_valor_total").toString());
                array.getJSONObject(i).put("pag_valor_total", aux);

                aux = fixDouble(array.getJSONObject(i).get("pag_taxa_adm").toString());
                array.getJSONObject(i).put("pag_taxa_adm", aux);

                aux = fixDouble(array.getJSONObject(i).get("pag_valor").toString());
                array.getJSONObject(i).put("pag_valor", aux);



            }
            finaTicketList = parseJsonToList(array.toString(), new FinalTicket());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (ArrayList<FinalTicket>) finaTicketList;
    }


    @SuppressWarnings("rawtypes")
    public ArrayList<TicketType> parseTicketList(String json) throws ParseException {

        String mainData = json.replaceAll("    ", "");
        JSONObject mainObject;
        List ticketList = new ArrayList();
        try {
            mainObject = new JSONObject(mainData);
            Object lotesData = mainObject.get("LOTES");
            String lotesListJson = lotesData.toString();
            JSONArray array = new JSONArray(lotesListJson);
            String aux = null;
            for (int i = 0; i < array.length(); i++) {
                // Rewrites valor and both fees the same way as parseFinalTicketList before Gson
                // maps the LOTES entries to TicketType.
                aux = fixDouble(array.getJSONObject(i).get("valor").toString());
                array.getJSONObject(i).put("valor", aux);
                aux = fixDouble(array.getJSONObject(i).get("taxa_adm_impressao").toString());
                array.getJSONObject(i).put("taxa_adm_impressao", aux);
                aux = fixDouble(array.getJSONObject(i).get("taxa_adm").toString());
                array.getJSONObject(i).put("taxa_adm", aux);
            }
            System.out.println(array.toString());
            ticketList = parseJsonToList(array.toString(), new TicketType());
            // Guards the print because parseJsonToList returns null on failure, which is also what
            // the method then returns.
            System.out.println(ticketList == null ? 0 : ticketList.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return (ArrayList<TicketType>) ticketList;
    }

    public Order parseOrder(final String json) throws ParseException {

        String jsonWithoutStatus = clearJson(json);
        return gson.fromJson(jsonWithoutStatus, Order.class);
    }

    public Producer parseProducer(final String json) throws ParseException {

        String jsonWithoutStatus = clearJson(json);
        return gson.fromJson(jsonWithoutStatus, Producer.class);
    }

    public CashierValue parseCashierValueList(String json) throws ParseException {

        String jsonWithoutStatus = clearJson(json);
        try {
            // Gson returns null for empty input, so the first getter throws NullPointerException
            // and the caller gets a ParseException instead.
            CashierValue cashierValue = gson.fromJson(jsonWithoutStatus, CashierValue.class);
            // The totals are read once here, so figures that can't be read fail the parse.
            cashierValue.getTotaldin();
            cashierValue.getTotaldeb();
            cashierValue.getTotalcre();
            return cashierValue;
        } catch (RuntimeException e) {
            // Every RuntimeException, whether from Gson or the getters, is reported with the same
            // message.
            throw new ParseException("Valores do caixa inválidos");
        }
    }

    public CashierClosePrintHandler parseCashierHandler(String json) {

        String jsonWithoutStatus = clearJson(json);
        return gson.fromJson(jsonWithoutStatus, CashierClosePrintHandler.class);
    }

    public Invoice parseInvoice(String json) {

        String jsonWithoutStatus = clearJson(json);
        return gson.fromJson(jsonWithoutStatus, Invoice.class);
    }

    public int parseRegisterClientID(String json) {

        String strID = "";
        try {
            strID = new JSONObject(json).get("usu_id").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int id = 0;
        try {
            // A missing or non-integer usu_id gives 0; a numeric 12.0 prints as "12.0", which
            // parseInt rejects, so it also gives 0.
            id = Integer.parseInt(strID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public String parseCashierCloseLogID(String json) {

        String logID = "";
        try {
            // Returns the empty string when the reply has no log_id or isn't JSON.
            logID = new JSONObject(json).get("log_id").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return logID;
    }

    public static String parseMessage(final String jsonString) {

        String mainData = jsonString.replaceAll("    ", "");
        JSONObject mainObject;
        String statusMsg = "";
        try {
            mainObject = new JSONObject(mainData);
            // statusMsg is one of the keys clearJson removes, so this reads the message that model
            // parsing discards.
            statusMsg = mainObject.get("statusMsg").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statusMsg;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList<Payment> parsePaymentList(String json) {

        String mainData = json.replaceAll("    ", "");
        JSONObject mainObject;
        List paymentList = new ArrayList();
        try {
            mainObject = new JSONObject(mainData);
            Object paymentData = mainObject.get("PAGAMENTOS");
            String paymentListJson = paymentData.toString();
            paymentList = parseJsonToList(paymentListJson, new Payment());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (ArrayList<Payment>) paymentList;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList<TableConfig> parseTableList(String jsonString) {

        String mainData = jsonString.replaceAll("    ", "");
        JSONObject mainObject;
        List tableList = new ArrayList();
        try {
            mainObject = new JSONObject(mainData);
            // Same empty-list or null contract as parseSectorList, for the MESAS key.
            Object tableData = mainObject.get("MESAS");
            String tableListJson = tableData.toString();
            tableList = parseJsonToList(tableListJson, new TableConfig());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (ArrayList<TableConfig>) tableList;
    }

    public static String parseMPStatus(final String jsonString) {

        // This and the next two static readers each pull one top-level key (status, id, message)
        // and give the empty string on failure.
        String mainData = jsonString.replaceAll("    ", "");
        JSONObject mainObject;
        String status = "";
        try {
            mainObject = new JSONObject(mainData);
            status = mainObject.get("status").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }


    public static String parseMPSaleId(final String jsonString) {

        String mainData = jsonString.replaceAll("    ", "");
        JSONObject mainObject;
        String saleId = "";
        try {
            mainObject = new JSONObject(mainData);
            saleId = mainObject.get("id").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return saleId;
    }

    public static String parseMPMessage(final String jsonString) {

        System.out.println("parse erro message: " + jsonString);
        String mainData = jsonString.replaceAll("    ", "");
        JSONObject mainObject;
        String message = "";
        try {
            mainObject = new JSONObject(mainData);
            message = mainObject.get("message").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList<PaymentReport> parsePaymentReport(String jsonString) {

        String mainData = jsonString.replaceAll("    ", "");
        JSONObject mainObject;
        List paymentReportList = new ArrayList();
        try {
            mainObject = new JSONObject(mainData);
            // Same empty-list or null contract as parseSectorList, for the FORMAS key.
            Object paymentReportData = mainObject.get("FORMAS");
            String paymentReportListJson = paymentReportData.toString();
            paymentReportList = parseJsonToList(paymentReportListJson, new PaymentReport());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (ArrayList<PaymentReport>) paymentReportList;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList<TicketReport> parseTicketReport(String jsonString) {

        String mainData = jsonString.replaceAll("    ", "");
        JSONObject mainObject;
        List ticketReportList = new ArrayList();
        try {
            mainObject = new JSONObject(mainData);
            // Reads LISTA in capitals, unlike the Lista key read by parseEventsList; same
            // empty-list or null contract.
            Object ticketReportData = mainObject.get("LISTA");
            String ticketReportListJson = ticketReportData.toString();
            ticketReportList = parseJsonToList(ticketReportListJson, new TicketReport());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (ArrayList<TicketReport>) ticketReportList;
    }

    public static String getKeyValue(String json, String key) {
        String value = "";
        try {
            // Parses the raw text with no space stripping; the value is always returned as a
            // string, so a number 5 comes back as "5".
            value = new JSONObject(json).get(key).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public String fixDouble(final String input) {
        // Expects comma decimals: dots are removed as thousands separators first, so "1.234,5"
        // gives "1234.5" but an already dotted "12.5" becomes "125".
        return input.replace(".", "").replace(",", ".");
    }

    /* Converts brazilian format(ex.: 123.456,78) to a java double */
    public static double toDouble(final String value) {
        // Malformed or empty input makes Double.parseDouble throw NumberFormatException, which
        // reaches the caller.
        return Double.parseDouble(value.replace(".", "").replace(",", "."));
    }

    public static String parseEANCode(String input) {
        // Digits go into a 13-slot array; slot 12 never enters the sum, so the input is normally
        // the 12 digits before the check digit, and shorter input leaves the remaining slots at 0.
        int[] numbers = new int[13];

        for (int j = 0; j < input.length(); j++) {
            // A non-digit character throws NumberFormatException, and more than 13 characters
            // throw ArrayIndexOutOfBoundsException.
            numbers[j] = Integer.parseInt(String.valueOf(input.toCharArray()[j]));
        }


        int sum = ((3 * (numbers[1] + numbers[3] + numbers[5] + numbers[7] + numbers[9] + numbers[11])));

        int i = (numbers[0] + numbers[2] + numbers[4] + numbers[6] + numbers[8] + numbers[10] + sum);

        // For "400638133393" the odd-index digits sum to 23, times 3 is 69; the even-index digits
        // add 20, total 89, so dv = 10 - 9 = 1 and the result is "4006381333931". A total ending
        // in 0 gives 10, written as "0".
        int dv = (10 - (i % 10));

		/* Concatena o código todo */
        return input.concat(dv == 10 ? "0" : dv + "");
    }
}
