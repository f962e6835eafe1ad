/*
 * Invoice details attached to a ticket: identifiers, a URL, a key and seven dados lines kept as
 * separate fields. Only cpf and protocolo can be changed after creation; every other field has a
 * getter only, so its value comes from however the object is built.
 */
package gestor.model;

public class Invoice {

    private String cpf;
    private String protocolo;
    private String serie;
    private String numero;
    private String url;
    private String chave;
    /**
     * Seven fixed dados fields rather than a list, each with its own getter from getDados_l1 to
     * getDados_l7.
     */
    private String dados_l1;
    private String dados_l2;
    private String dados_l3;
    private String dados_l4;
    private String dados_l5;
    private String dados_l6;
    private String dados_l7;

    public Invoice() {
        super();
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getProtocolo() {
        return this.protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public String getSerie() {
        return this.serie;
    }

    public String getNumero() {
        return this.numero;
    }

    public String getUrl() {
        return this.url;
    }

    public String getChave() {
        return this.chave;
    }

    public String getDados_l1() {
        return this.dados_l1;
    }

    public String getDados_l2() {
        return this.dados_l2;
    }

    public String getDados_l3() {
        return this.dados_l3;
    }

    public String getDados_l4() {
        return this.dados_l4;
    }

    public String getDados_l5() {
        return this.dados_l5;
    }

    public String getDados_l6() {
        return this.dados_l6;
    }

    public String getDados_l7() {
        return this.dados_l7;
    }

}
