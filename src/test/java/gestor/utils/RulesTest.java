/*
 * Covers the helper rules the sale screens use: CPF validation and input masks typed key by key,
 * decimal arithmetic in Calculator, turning selected lots and tables into order lines, parsing
 * seat-map answers, and currency formatting and input. The mask and currency cases type into real
 * EditTexts on the Robolectric application, so their TextWatchers run on every change as on a
 * device.
 */
package gestor.utils;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gestor.handler.WebViewHandler;
import gestor.listadapter.TicketListAdapter;
import gestor.listadapter.TicketListAdapterOld;
import gestor.model.Seat;
import gestor.model.Sector;
import gestor.model.TableConfig;
import gestor.model.TicketType;
import gestor.utils.currency.CashFormatter;
import gestor.utils.currency.CurrencyUtil;
import gestor.utils.currency.EuroCashFormatter;
import gestor.utils.currency.KwanzaCashFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the sale jobs rest on: CPF and masks, totals, extra lots, table places, seat map answers, currency. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void cpfCheckDigitsAndMasks() {
        // For 111444777, weights 10 to 2 give 162, 162 % 11 = 8 and 11 - 8 = 3; with the 3 added,
        // weights 11 to 2 give 204, 204 % 11 = 6 and 11 - 6 = 5, hence 35. Dots and the dash are
        // optional.
        assertTrue(CheckCPF.isCPF("111.444.777-35"));
        assertTrue(CheckCPF.isCPF("11144477735"));
        // remainders 0 and 1 give check digit 0
        assertTrue(CheckCPF.isCPF("123.456.789-09"));
        // Only the first check digit is wrong.
        assertFalse(CheckCPF.isCPF("111.444.777-45"));
        // Only the second check digit is wrong.
        assertFalse(CheckCPF.isCPF("111.444.777-36"));
        // Its check digits do compute as 11, so repeated digits are refused by a rule of their
        // own.
        assertFalse(CheckCPF.isCPF("111.111.111-11"));
        // Ten digits.
        assertFalse(CheckCPF.isCPF("1114447773"));
        // Spaces are not taken as separators the way dots and the dash are.
        assertFalse(CheckCPF.isCPF("111 444 777 35"));

        EditText cpf = field();
        cpf.addTextChangedListener(CpfCnpjMaks.insert(cpf));
        // The dot goes in only when the fourth digit arrives, not after the third.
        assertEquals("123.4", type(cpf, "1234"));
        // deleting keeps no separator without a digit after it
        cpf.getText().delete(4, 5);
        assertEquals("123", cpf.getText().toString());
        // Typing clears first, so the "123" left above does not carry over.
        assertEquals("123.456.789-09", type(cpf, "12345678909"));
        assertEquals("12345678909", CpfCnpjMaks.unmask(cpf.getText().toString()));

        EditText phone = field();
        // Each # takes one digit; the other characters are put in as the digits pass them.
        phone.addTextChangedListener(Mask.insert("(##)#####-####", phone));
        assertEquals("(11)98765-4321", type(phone, "11987654321"));
        assertEquals("11987654321", Mask.unmask(phone.getText().toString()));
        EditText date = field();
        date.addTextChangedListener(Mask.insert("##/##/####", date));
        assertEquals("12/3", type(date, "123"));
        date.getText().delete(3, 4);
        assertEquals("12", date.getText().toString());
        // a digit deleted from a whole date keeps the separators before the digits left
        type(date, "12345678");
        // "12345678" becomes "12/34/5678", where index 9 is the final 8.
        date.getText().delete(9, 10);
        assertEquals("12/34/567", date.getText().toString());
    }

    @Test
    public void totalsRoundHalfEvenToCents() {
        // The first argument is the number of decimal places; the double sum 0.1 + 0.2 is
        // 0.30000000000000004 and rounds back to 0.3.
        assertEquals(0.3, Calculator.doPlus(2, 0.1, 0.2), 0);
        assertEquals(0.3, Calculator.doPlus(2, new ArrayList<>(Arrays.asList(0.1, 0.2))), 0);
        assertEquals(9.7, Calculator.doSubtract(2, 10.0, 0.1, 0.2), 0);
        // a confirm-screen line: (valor + taxa) x quantidade
        assertEquals(165.0, Calculator.doMultiply(2, 3.0, Calculator.doPlus(2, 50.0, 5.0)), 0);
        // 100 / 3 = 33.333... kept to two places.
        assertEquals(33.33, Calculator.doDiv(2, 100.0, 3.0), 0);
        // 1.125 and 1.375 are exact in binary, so these are real ties: half-even goes to the even
        // cent, giving 1.12 and 1.38.
        assertEquals(1.12, Calculator.doRound(1.125, 2), 0);
        assertEquals(1.38, Calculator.doRound(1.375, 2), 0);
        // 2.675 is stored just below the half
        assertEquals(2.67, Calculator.doRound(2.675, 2), 0);
    }

    @Test
    public void orderListsTablesAndExtraLots() throws Exception {
        // Five lots: 1 a whole table, 2 a partial table, 3 with extra lot 9 at 3 per ticket, 4 and
        // 5 with extra codes "0" and "" that give no extra line.
        ArrayList<TicketType> tickets = new Parse<>().parseTicketList("{\"statusId\": \"00\", \"LOTES\": ["
                + lot(1, "S", "N", "0", 0) + "," + lot(2, "S", "S", "0", 0) + "," + lot(3, "N", "N", "9", 3) + ","
                + lot(4, "N", "N", "0", 0) + "," + lot(5, "N", "N", "", 0) + "]}");
        ArrayList<TableConfig> tables = new Parse<>().parseTableList("{\"statusId\": \"00\", \"MESAS\": ["
                + "{\"mes_id\": \"53\", \"mes_numero\": \"Mesa 03\", \"mes_lugares\": 6, \"mes_vendidos\": 2},"
                + "{\"mes_id\": \"54\", \"mes_numero\": \"Mesa 04\", \"mes_lugares\": 4, \"mes_vendidos\": 1}]}");
        for (TableConfig t : tables) {
            // Free places are lugares minus vendidos: 6 - 2 = 4 and 4 - 1 = 3.
            t.updateFreeAmount();
        }
        tickets.get(1).setTables(tables);
        // setTables puts a "Selecione..." entry with 0 places before the given tables.
        assertEquals("Selecione... 0, Mesa 03 4, Mesa 04 3", places(tickets.get(1).getTables()));

        // a whole table is one ticket; a partial one without quantity is none
        tickets.get(0).setSelectedTable(tables.get(1));
        tickets.get(1).setSelectedTable(tables.get(1));
        // Lot 3's 2 tickets with map 7 give its own line and then the extra line right after it:
        // quantity 3 x 2 = 6, value 2.5 from ite_valor_ad, and the map id and payment form copied
        // from lot 3.
        tickets.get(2).setQuantidade(2);
        tickets.get(2).setMapa_id(7);
        tickets.get(3).setQuantidade(1);
        tickets.get(4).setQuantidade(1);
        // Lines keep the lots' order; lot 2 gives none, and "10,00" reads as 10.0.
        List<TicketType> order = new TicketListAdapter(new Sector("Pista", 1, 10), tickets, null).getNotEmptyItems();
        StringBuilder lines = new StringBuilder();
        for (TicketType t : order) {
            lines.append(t.getIte_cod()).append(' ').append(t.getNome()).append(' ').append(t.getQuantidade()).append(' ')
                    .append(t.getValor()).append(' ').append(t.getMapa_id()).append(' ').append(t.getLot_forma_pagto()).append('\n');
        }
        assertEquals("1 item1 1 10.0 0 DIN\n3 item3 2 10.0 7 DIN\n9 extra3 6 2.5 7 DIN\n4 item4 1 10.0 0 DIN\n5 item5 1 10.0 0 DIN\n",
                lines.toString());

        // a sector without tickets still gives a list
        ListView empty = new ListView(RuntimeEnvironment.getApplication());
        // Only checks that building and attaching each adapter on an empty list does not throw.
        empty.setAdapter(new TicketListAdapter(new Sector(), new ArrayList<>(), null));
        empty.setAdapter(new TicketListAdapterOld(new Sector(), new ArrayList<>(), null));
    }

    @Test
    public void seatMapAnswersKeepTheirOwnData() {
        // sucesso "1" reads as success, and the seat's toString gives its rotulo.
        WebViewHandler<Seat> held = new WebViewHandler<>("{\"sucesso\": \"1\", \"flag\": \"reserva\", \"app\": "
                + "{\"assentos_selecionados\": {\"rotulo\": [\"Mesa 1\"], \"id_assento\": [\"9\"]}, \"evento\": \"102\"}}", Seat.class);
        WebViewHandler<Seat> refused = new WebViewHandler<>("{\"sucesso\": \"0\", \"flag\": \"erro\", \"app\": "
                + "{\"erro\": \"Assento A1 indisponível\"}}", Seat.class);
        // The asserts run after both answers are parsed, so the second parse must not change what
        // the first handler holds.
        assertTrue(held.isSucceded());
        assertEquals("Mesa 1", held.getTrueObject().toString());
        assertFalse(refused.isSucceded());
        // The message comes from app.erro.
        assertEquals("Assento A1 indisponível", refused.getErrorMessage());
    }

    @Test
    public void currencyFormats() {
        // With true the symbol is followed by a no-break space; with false an ordinary space comes
        // before that one.
        assertEquals("R$\u00a01.234,50", CurrencyUtil.toCurrency(1234.5, true));
        assertEquals("R$ \u00a01.234,50", CurrencyUtil.toCurrency(1234.5, false));
        // A dot-decimal string is formatted as toCurrency(value, true) would format it.
        assertEquals(CurrencyUtil.toCurrency(12.5, true), CurrencyUtil.getFormattedValue("12.5"));
        // Text that is not a number comes back unchanged.
        assertEquals("abc", CurrencyUtil.getFormattedValue("abc"));

        // typed digits are cents
        EditText cash = field();
        CashFormatter real = CurrencyUtil.toCurrencyEditTextFormatter(cash);
        // The formatter writes "R$ 0,00", with a plain space, as soon as it is created, before it
        // is added as a listener.
        assertEquals("R$ 0,00", cash.getText().toString());
        cash.addTextChangedListener(real);
        // Typed after that text without clearing: 1, 2, 3, 4, 5 shift in from the right to make
        // 123,45, and the zeros of "0,00" drop out.
        type(cash, "12345", false);
        assertEquals("R$ \u00a0123,45", cash.getText().toString());
        assertEquals(123.45, real.parseCash(cash.getText().toString()), 0);
        // Deleting the last digit shifts the rest right: 123,45 becomes 12,34.
        cash.getText().delete(cash.length() - 1, cash.length());
        assertEquals(12.34, real.parseCash(cash.getText().toString()), 0);
        // a field cleared of every digit reads as zero, in each currency
        cash.setText("");
        assertEquals(0, real.parseCash(cash.getText().toString()), 0);
        EditText kwanza = field();
        kwanza.addTextChangedListener(new KwanzaCashFormatter(kwanza));
        type(kwanza, "12", false);
        kwanza.setText("");
        // Clearing refills the field with a formatted zero.
        assertEquals("Kz \u00a00,00", kwanza.getText().toString());
        EditText euro = field();
        CashFormatter euros = new EuroCashFormatter(euro);
        euro.addTextChangedListener(euros);
        // 123456 becomes 1234.56 the same way.
        type(euro, "123456", false);
        assertEquals(1234.56, euros.parseCash(euro.getText().toString()), 0);
        euro.setText("");
        assertEquals(0, euros.parseCash(euro.getText().toString()), 0);
    }

    /**
     * Every lot starts at quantity 0, so only quantities the test sets count; value and fees use
     * comma decimals while ite_valor_ad is a plain number.
     */
    private static String lot(int code, String mesa, String parcial, String extra, int qtdExtra) {
        return "{\"ite_cod\": " + code + ", \"nome\": \"item" + code + "\", \"mesa\": \"" + mesa + "\", \"assento_parcial\": \""
                + parcial + "\", \"quantidade\": 0, \"valor\": \"10,00\", \"taxa_adm\": \"1,00\", \"taxa_adm_impressao\": \"1,00\","
                + " \"ite_cod_ad\": \"" + extra + "\", \"lot_nome_ad\": \"extra" + code + "\", \"qtd_ad\": " + qtdExtra
                + ", \"ite_valor_ad\": 2.5, \"lot_forma_pagto\": \"DIN\"}";
    }

    private static String places(List<TableConfig> tables) {
        StringBuilder s = new StringBuilder();
        for (TableConfig t : tables) {
            // Each table's name and free places, comma-separated.
            s.append(s.length() == 0 ? "" : ", ").append(t.getMes_numero()).append(' ').append(t.getAmount());
        }
        return s.toString();
    }

    private static EditText field() {
        return new EditText(RuntimeEnvironment.getApplication());
    }

    private static String type(EditText field, String keys) {
        return type(field, keys, true);
    }

    /** Types the keys one by one, as a user does, after clearing the field or not. */
    private static String type(EditText field, String keys, boolean clear) {
        if (clear) {
            // setText("") also passes through the listeners, as the Kwanza case shows.
            field.setText("");
        }
        for (char c : keys.toCharArray()) {
            // Appending one character at a time fires the listeners once per key, so a mask sees
            // each digit as it is typed.
            field.append(String.valueOf(c));
        }
        return field.getText().toString();
    }
}
