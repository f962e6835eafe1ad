/*
 * Holds the configuration of one point-of-sale terminal as read from JSON. It exposes the values
 * mostly through getters, with setters for the ids, the payment form and two string flags. getType
 * supplies the list type used to read a JSON array of these records. Flags are stored either as
 * strings such as "S" or as single chars, and only comprovante_venda is turned into a boolean.
 */
package gestor.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class POS implements IJsonObject {
    /**
     * The class has only the implicit no-arg constructor, so these initializers run before Gson
     * fills the fields, and "S", "S" and "" remain whenever the JSON omits the key.
     */
    private String eticket          = "S";
    private String exige_cadastro   = "S";
    private String tipo_tef         = "";
    private String nome;
    private String tipo;
    private String forma_pagto;
    private String senha_fechamento;
    private String id_device_tef;
    private String mp_access_token;
    private String ps_code;

    private int pos_id;
    private int pdv_id;

    private char troca_voucher;
    private char confirma_impressao;
    private char segunda_via;
    private char cobra_taxa;
    private char cancela_ingresso;
    private char vale_cultura;
    private char comprovante_venda;
    private char tipo_ingresso;

    public String getPs_code() {
        return ps_code;
    }

    @Override
    public Type getType() {
        // The anonymous TypeToken subclass keeps the element type POS at runtime, which a plain
        // List.class would lose to erasure.
        return new TypeToken<List<POS>>() {}.getType();
    }


    public String getId_device_tef() {
        return id_device_tef;
    }

    public String getMp_access_token(){
        return mp_access_token;
    }

    public String getTipo_tef() {
        // "Nenhum" is rewritten in the field itself, so this call and every later one return "".
        if(tipo_tef.equals("Nenhum")) tipo_tef = "";
        return tipo_tef;
    }

    public String getExige_cadastro() {
        return exige_cadastro;
    }

    public void setExige_cadastro(String exige_cadastro) {
        this.exige_cadastro = exige_cadastro;
    }

    public int getPos_id() {
        return pos_id;
    }

    public void setPos_id(int pos_id) {
        this.pos_id = pos_id;
    }

    public String getNome() {
        return nome;
    }

    public int getPdv_id() {
        return pdv_id;
    }

    public String getTipo() {
        return tipo;
    }

    public char getTroca_voucher() {
        return troca_voucher;
    }

    public char getConfirma_impressao(){
        return confirma_impressao;
    }

    public char getSegunda_via() {
        return segunda_via;
    }

    public char getCancela_ingresso() {
        return cancela_ingresso;
    }

    public char getCobra_taxa(){
        return cobra_taxa;
    }

    public String getSenha_fechamento() {
        return senha_fechamento;
    }

    public String getForma_pagto() {
        return forma_pagto;
    }

    public char getVale_cultura() {
        return vale_cultura;
    }

    public boolean hasComprovante_venda() {
        return (comprovante_venda == 'S') ? true : false;
    }

    public char getTipo_ingresso() {
        return tipo_ingresso;
    }

    public String getEticket(){
        return eticket;
    }
    public void setEticket(String eticket) {
        this.eticket = eticket;
    }
    public void setPdv_id(int pdv_id){
        this.pdv_id = pdv_id;
    }
    public void setForma_pagto(String forma_pagto){
        this.forma_pagto = forma_pagto;
    }
}
