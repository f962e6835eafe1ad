/*
 * Order totals decoded from a JSON list through getType, all kept as strings with getters and
 * setters and no parsing or checks. The setters accept any value, including null.
 */
package gestor.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Order implements IJsonObject {
    private String pag_id;
    /**
     * Counts and totals stay text, so callers must parse them before doing arithmetic.
     */
    private String total_ingressos;
    private String tot_geral;
    private String tot_valor;
    private String tot_taxa;

    public Order() {
        super();
    }

    @Override
    public Type getType() {
        // The anonymous TypeToken subclass keeps the generic argument, yielding List<Order> for
        // Gson.
        return new TypeToken<List<Order>>() {
        }.getType();
    }

    public String getPag_id() {
        return pag_id;
    }

    public void setPag_id(String pag_id) {
        this.pag_id = pag_id;
    }

    public String getTot_geral() {
        return tot_geral;
    }

    public void setTot_geral(String tot_geral) {
        this.tot_geral = tot_geral;
    }

    public String getTot_valor() {
        return tot_valor;
    }

    public void setTot_valor(String tot_valor) {
        this.tot_valor = tot_valor;
    }

    public String getTot_taxa() {
        return tot_taxa;
    }

    public void setTot_taxa(String tot_taxa) {
        this.tot_taxa = tot_taxa;
    }

    public String getTotal_ingressos() {
        return total_ingressos;
    }

    public void setTotal_ingressos(String total_ingressos) {
        this.total_ingressos = total_ingressos;
    }

}
