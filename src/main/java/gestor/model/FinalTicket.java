/*
 * Everything needed to print one sold ticket, decoded from a JSON list through getType: event,
 * session, lot, seat, payment and optional invoice data, plus flags that decide what the printout
 * shows. Flag strings are compared to "S", and code letters select bar or QR codes the same way
 * Event does. Amounts such as pag_valor and ing_valor are held as doubles. printLogo and invoice
 * are the only members with setters, so every other field keeps whatever the decoding put there.
 */
package gestor.model;

import android.graphics.Bitmap;

import com.google.gson.reflect.TypeToken;

import gestor.utils.Calculator;
import gestor.utils.Constants;

import java.lang.reflect.Type;
import java.util.List;

public class FinalTicket implements IJsonObject {
    private String data;
    private String nome;
    private String horario;
    private String local;
    private String cidade;
    private String estado;
    private String logo;
    private String logo_posv;
    private Bitmap printLogo;
    private String imp_obs;
    private String ing_item_lote;
    private String ing_evento;
    private String ing_id;
    private String ing_cod_abada;
    private String ing_data_compra;
    private String pag_bandeira;
    private String pag_autorizacao;
    private String pag_forma;
    private double pag_taxa_adm;
    private String ing_acento;
    private String ing_2via;
    private String lote_nome;
    private String numero_lote;
    private String setor_lote;
    private double ing_valor;
    private String rotulo_assento;
    /**
     * pag_valor_total is separate from pag_valor; see getIngPagValor and getTotalPagValor.
     */
    private double pag_valor_total;

    private String per_nome;
    private String per_data;
    private String per_horario;
    private String per_local;
    private String per_ativo;
    private String nome_setor;

    private String usu_id;
    private String ing_pdv;
    private String ing_lote;
    private String mas_id;
    private double ing_taxa_adm;

    private String per_id;

    private String ing_cod;

    private String identificacao_usuario;
    private String id_funcional;
    private String mes_acentos;
    private String mes_label;
    private String mes_numero;
    private String mes_id;

    private String titular_nome;
    private String pag_lista_num_assentos;

    private double pag_valor;

    private String lot_imp_ingresso;
    /**
     * These print flags default to "S", so value, date, lot number and fee are printed unless the
     * field holds another value.
     */
    private String lot_imp_valor = "S";
    private String lot_imp_data = "S";
    private String lot_imp_num_lote = "S";
    private String imp_taxa_adm = "S";
    private String abada;
    /**
     * Defaults to "N", so the control section stays off unless the field is set to "S".
     */
    private String ticket_controle = "N";
    private String rodape;
    private String tipo_codigo;
    private String emite_nota;
    private String tipo_nota;
    /**
     * Stays null until setInvoice is called or decoding fills it.
     */
    private Invoice invoice;
    private String pag_aniversariante;
    private String pag_cpf_usuario;
    private String label_vale;
    /**
     * The header and footer start as empty strings, so their getters return text rather than null
     * when nothing is assigned.
     */
    private String footer_ingresso = "";
    private String header_ingresso = "";
    private String qrcode_nota = "N";


    public FinalTicket() {
        super();
    }

    @Override
    public Type getType() {
        return new TypeToken<List<FinalTicket>>() {
        }.getType();
    }

    public boolean isToPrintValue() {
        // Each isToPrint method is true only for an exact "S", so "s" or any other text counts as
        // no.
        return lot_imp_valor.equals("S");
    }

    public boolean isToPrintDate() {
        return lot_imp_data.equals("S");
    }

    public boolean isToPrintLote() {
        return lot_imp_num_lote.equals("S");
    }

    public boolean isToPrinTax() {
        return imp_taxa_adm.equals("S");
    }

    public boolean isToPrintAbada() {
        return abada.equals("S");
    }

    public boolean isToPrintControl() {
        return ticket_controle.equals("S");
    }

    /**
     * Reads the same field as getIng_cod_abada.
     */
    public String getCodeAbada() {
        return ing_cod_abada;
    }

    public String getLabel_vale() {
        return label_vale;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public double getPag_valor() {
        // Returned as decoded; getTotalPagValor adds pag_taxa_adm to it.
        return pag_valor;
    }

    public double getPag_taxa_adm() {
        return pag_taxa_adm;
    }

    public String getPer_nome() {
        return per_nome;
    }

    public String getPer_data() {
        return per_data;
    }

    public String getPer_horario() {
        return per_horario;
    }

    public String getPer_local() {
        return per_local;
    }

    public String getPer_ativo() {
        return per_ativo;
    }

    public String getNome_setor() {
        return nome_setor;
    }

    public String getLote_nome() {
        return lote_nome;
    }

    public String getNumero_lote() {
        return numero_lote;
    }

    public String getIng_cod_abada() {
        return ing_cod_abada;
    }

    public String getIng_cod() {
        return ing_cod;
    }

    public String getIng_data_compra() {
        return ing_data_compra;
    }

    public String getPag_bandeira() {
        return pag_bandeira;
    }

    public String getPag_autorizacao() {
        return pag_autorizacao;
    }

    public String getPag_forma() {
        return pag_forma;
    }

    public String getIng_2via() {
        return ing_2via;
    }

    public String getIng_acento() {
        return ing_acento;
    }


    public String getPag_aniversariante() {
        return pag_aniversariante;
    }

    public String getPag_lista_num_assentos() {
        return pag_lista_num_assentos;
    }

    public String getPag_cpf_usuario() {
        return pag_cpf_usuario;
    }

    public String getUsu_id() {
        return usu_id;
    }

    public String getIng_pdv() {
        return ing_pdv;
    }

    public String getIng_lote() {
        return ing_lote;
    }

    public String getIng_item_lote() {
        return ing_item_lote;
    }

    public String getIng_evento() {
        return ing_evento;
    }

    public String getPer_id() {
        return per_id;
    }

    public String getMas_id() {
        return mas_id;
    }

    public double getIng_taxa_adm() {
        return ing_taxa_adm;
    }

    public String getIng_id() {
        return ing_id;
    }


    public String getMes_id() {
        return mes_id;
    }

    public String getLot_imp_ingresso() {
        return lot_imp_ingresso;
    }


    public String getMes_numero() {
        return mes_numero;
    }

    public String getMes_label() {
        return mes_label;
    }

    public String getMes_acentos() {
        return mes_acentos;
    }

    public String getId_funcional() {
        return id_funcional;
    }

    public String getIdentificacao_usuario() {
        // A missing identification comes back as an empty string, so it can be printed without a
        // null check.
        return (this.identificacao_usuario == null) ? "" : this.identificacao_usuario;
    }

    public String getTitular_nome() {
        return titular_nome;
    }

    public String getSetor_lote() {
        return setor_lote;
    }

    public double getIng_valor() {
        return ing_valor;
    }

    public String getRotulo_assento() {
        return rotulo_assento;
    }

    public double getIngPagValor() {
        // Returns pag_valor_total as decoded, while getTotalPagValor computes its own sum from
        // pag_valor and pag_taxa_adm.
        return pag_valor_total;
    }

    public double getTotalPagValor() {
        // The fee and value are added in Java first, and the single sum goes to Calculator.doPlus
        // with 2 as first argument; for example, pag_valor 20.0 and pag_taxa_adm 2.5 pass 22.5.
        return Calculator.doPlus(2, pag_taxa_adm + pag_valor);
    }

    public String getImp_obs() {
        return imp_obs;
    }

    public String getHorario() {
        return horario;
    }

    public String getLocal() {
        return local;
    }

    public String getCidade() {
        return cidade;
    }

    public String getEstado() {
        return estado;
    }

    public String getLogo() {
        // An exactly empty logo becomes Constants.IP plus "/imagem/logo/"; null passes through
        // unchanged.
        return "".equals(logo) ? Constants.IP + "/imagem/logo/" : logo;
    }

    public boolean printBarCode() {
        // A null, empty or "A" code prints both codes, "B" only the barcode, "Q" only the QR code,
        // and anything else neither.
        return tipo_codigo == null || tipo_codigo.isEmpty() || tipo_codigo.equals("A") || tipo_codigo.equals("B");
    }

    public boolean printQRCode() {
        return tipo_codigo == null || tipo_codigo.isEmpty() || tipo_codigo.equals("A") || tipo_codigo.equals("Q");
    }

    public boolean getQrcode_nota() {
        // A null flag is rewritten to "N" in the field, so later calls see "N" and the result is
        // false.
        if (qrcode_nota == null)
            qrcode_nota = "N";
        return qrcode_nota.equals("S");
    }

    public boolean getEmite_nota() {
        // Only an exact "S" marks that an invoice is issued.
        return emite_nota.equals("S");
    }

    public boolean notaPorIngresso() {
        // True only when tipo_nota is exactly "I".
        return tipo_nota.equals("I");
    }

    public String getRodape() {
        return rodape;
    }

    public String getFooter_ingresso() {
        return footer_ingresso;
    }

    public String getHeader_ingresso() {
        return header_ingresso;
    }

    public Bitmap getPrintLogo() {
        // Unlike Event.getPrintLogo, this returns the stored Bitmap itself, so changes made by the
        // caller affect the ticket's image.
        return printLogo;
    }

    public void setPrintLogo(Bitmap printLogo) {
        this.printLogo = printLogo;
    }

    public String getLogo_posv() {
        return logo_posv;
    }

    public String getData() {
        return data;
    }

    public String getNome() {
        return nome;
    }

}
