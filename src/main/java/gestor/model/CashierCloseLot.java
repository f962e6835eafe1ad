/*
 * Holds one lot row of a cashier closing, read from a JSON list through the Gson type that getType
 * returns. It has no setters, so its values are only exposed, never changed here.
 */
package gestor.model;

import com.google.gson.reflect.TypeToken;

import gestor.utils.Parse;

import java.lang.reflect.Type;
import java.util.List;

public class CashierCloseLot implements IJsonObject {
    private long lot_cod;
    private String lot_nome;
    private String nome_evento;
    private String lot_permanente;
    private String cod_evento;
    private String setor;
    private String vlsemtaxa;
    private int quantidade;
    private String valor;

    public CashierCloseLot() {
    }

    @Override
    public Type getType() {
        // The anonymous TypeToken subclass keeps the generic argument, so the result is
        // List<CashierCloseLot> rather than a raw List.
        return new TypeToken<List<CashierCloseLot>>() {
        }.getType();
    }

    public long getLot_cod() {
        return lot_cod;
    }

    public String getLot_nome() {
        return lot_nome;
    }

    public String getNome_evento() {
        return nome_evento;
    }

    public String getLot_permanente() {
        return lot_permanente;
    }

    public String getCod_evento() {
        return cod_evento;
    }

    public String getSetor() {
        return setor;
    }

    public String getVlsemtaxa() {
        return vlsemtaxa;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public double getValor() {
        return Parse.toDouble(valor);
    }
}
