package gestor.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One table of a lot, read from the MESAS list. amount is how many tickets may be chosen for it:
 * for a table sold by the seat, updateFreeAmount sets it to the seats still free.
 */
public class TableConfig implements IJsonObject {
    private String mes_id;
    private String mes_numero;
    private int mes_lugares;
    private int mes_vendidos;
    private int amount;

    @Override
    public Type getType() {
        return new TypeToken<List<TableConfig>>() {
        }.getType();
    }

    public void updateFreeAmount() {
        amount = Math.max(0, mes_lugares - mes_vendidos);
    }

    public String getMes_id() {
        return mes_id;
    }

    public void setMes_id(String mes_id) {
        this.mes_id = mes_id;
    }

    public String getMes_numero() {
        return mes_numero;
    }

    public void setMes_numero(String mes_numero) {
        this.mes_numero = mes_numero;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
