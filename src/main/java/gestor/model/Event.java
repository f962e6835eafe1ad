/*
 * Event data decoded from JSON lists through getType, with accessors that turn "S"/"N" flag
 * strings and code letters into booleans for ticket printing choices. printLogo is a Bitmap held
 * beside the text fields, and getPrintLogo hands out a copy so callers do not touch the stored
 * image. getLogo falls back to a server image path when logo is empty.
 */
package gestor.model;

import android.graphics.Bitmap;

import com.google.gson.reflect.TypeToken;

import gestor.utils.Constants;

import java.lang.reflect.Type;
import java.util.List;

public class Event implements IJsonObject {

    private int codigo;
    private String nome;
    private String data;
    private int qtde_cpf;
    private String qtd_ing;
    private String horario;
    private String cidade;
    private String estado;
    private String local;
    private String val_venda;
    private String limita_compra_pos;
    private String eve_classificacao;
    private String destaque;
    private String logo;
    private String tipo_codigo;
    private String rodape;
    private String logo_posv;
    private Bitmap printLogo;
    private int parcela;
    private String emite_nota;
    private String tipo_nota;
    /**
     * The header, the footer and qrcode_nota start with defaults, so their getters have a value
     * when nothing else is assigned.
     */
    private String footer_ingresso = "";
    private String header_ingresso = "";
    private String qrcode_nota = "N";

    public Event() {
        super();
    }

    @Override
    public Type getType() {
        return new TypeToken<List<Event>>() {
        }.getType();
    }

    public int getQtdeCpf() {
        return qtde_cpf;
    }

    public boolean limitedByCpf() {
        // Only the exact value "S" counts; null or any other text means there is no CPF limit.
        return limita_compra_pos != null && limita_compra_pos.equals("S");
    }

    public int getNumberOfInstallments() {
        // A stored 0 is read as a single installment, so 0 and 1 both give 1, while 3 gives 3.
        return parcela == 0 ? 1 : parcela;
    }

    public boolean printBarCode() {
        // A missing, empty or "A" code enables both codes; "B" enables only this one and "Q" only
        // the QR code, while any other letter disables both.
        return tipo_codigo == null || tipo_codigo.isEmpty() || tipo_codigo.equals("A") || tipo_codigo.equals("B");
    }

    public boolean printQRCode() {
        // Mirror of printBarCode, with "Q" in place of "B".
        return tipo_codigo == null || tipo_codigo.isEmpty() || tipo_codigo.equals("A") || tipo_codigo.equals("Q");
    }

    public boolean getQrcode_nota() {
        // A null flag is replaced by "N" in the field itself before the check, so it reads as
        // false.
        if (qrcode_nota == null)
            qrcode_nota = "N";
        return qrcode_nota.equals("S");
    }

    public boolean getEmite_nota() {
        return emite_nota.equals("S");
    }

    public boolean notaPorIngresso() {
        return tipo_nota.equals("I");
    }

    public String getRodape() {
        return rodape;
    }

    public void setRodape(String rodape) {
        this.rodape = rodape;
    }

    public Bitmap getPrintLogo() {
        // Copies with the same config and isMutable false, giving callers their own immutable
        // Bitmap; null stays null.
        return printLogo != null ? printLogo.copy(printLogo.getConfig(), false) : null;
    }

    public void setPrintLogo(Bitmap printLogo) {
        this.printLogo = printLogo;
    }

    public String getLogo_posv() {
        return logo_posv;
    }

    public void setLogo_posv(String logo_posv) {
        this.logo_posv = logo_posv;
    }

    public String getQtd_ing() {
        return qtd_ing;
    }

    public void setQtd_ing(String qtd_ing) {
        this.qtd_ing = qtd_ing;
    }

    public String getVal_venda() {
        return val_venda;
    }

    public void setVal_venda(String val_venda) {
        this.val_venda = val_venda;
    }

    public int getEveId() {
        return codigo;
    }

    public void setEveId(int codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEve_classificacao() {
        return eve_classificacao;
    }

    public void setEve_classificacao(String eve_classificacao) {
        this.eve_classificacao = eve_classificacao;
    }

    public String getDestaque() {
        return destaque;
    }

    public void setDestaque(String destaque) {
        this.destaque = destaque;
    }

    public String getHorário() {
        return horario;
    }

    public void setHorário(String horario) {
        this.horario = horario;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getLogo() {
        // Only an exactly empty string triggers the fallback to Constants.IP plus "/imagem/logo/";
        // a null logo is returned as null.
        return "".equals(logo) ? Constants.IP + "/imagem/logo/" : logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFooter_ingresso() {
        return footer_ingresso;
    }

    public String getHeader_ingresso() {
        return header_ingresso;
    }
}
