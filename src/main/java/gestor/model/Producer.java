/*
 * Read-only record of a producer's contact data and flag strings. It has no setters and no
 * constructor, so its fields get values only by reflection and otherwise stay null.
 */
package gestor.model;

public class Producer {
    private String nome;
    private String dddtel;
    private String telefone;
    private String dddcel;
    private String celular;
    private String email;
    private String supervisor;
    private String ret_tx_adm;
    private String alt_item_lote;
    private String mostra_tx_adm;
    private String alt_assento;
    private String ativo;
    /**
     * The id is kept as a String like every other field here, so callers compare or parse it
     * themselves.
     */
    private String pro_id;

    public String getNome() {
        return nome;
    }

    public String getDddtel() {
        return dddtel;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getDddcel() {
        return dddcel;
    }

    public String getCelular() {
        return celular;
    }

    public String getEmail() {
        return email;
    }

    public String getSupervisor() {
        return supervisor;
    }

    public String getRet_tx_adm() {
        return ret_tx_adm;
    }

    public String getAlt_item_lote() {
        return alt_item_lote;
    }

    public String getMostra_tx_adm() {
        return mostra_tx_adm;
    }

    public String getAlt_assento() {
        return alt_assento;
    }

    public String getAtivo() {
        return ativo;
    }

    public String getPro_id() {
        return pro_id;
    }
}
