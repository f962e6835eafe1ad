/*
 * Models one sellable ticket item: its price and fees, lot data, a quantity counter, an optional
 * seat selection and an optional table choice. The quantity can be changed one step at a time
 * through add and remove, or set outright. setTables puts a placeholder entry at the head of the
 * table options, with id "0000" and amount 0. getType lets a JSON array be read as a list of these
 * items.
 */
package gestor.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TicketType implements IJsonObject {
    private int ite_cod;
    private String nome;
    private String setor;
    private String mesa;
    private int quantidade;
    private int qtd_ad;
    private String assento_parcial;
    private char permanente;
    private String tipo_permanente;
    private double valor;
    private double taxa_adm;
    private double taxa_adm_impressao;
    private char tipo_taxa;
    private int lot_cod;
    private int num_lote;
    private int mapa_id;
    private String validacao_master;
    private String lot_nome_ad;
    private String ite_cod_ad;
    private double ite_valor_ad;
    private String img_real_ativo;

    /**
     * Null until setAssentos is called. Unlike mapa_id here, Seat keeps its map id as a String.
     */
    private Seat assentos;

    private TableConfig selectedTable;
    /**
     * Starts empty, so an item whose tables were never set offers no options, not even the
     * placeholder.
     */
    private List<TableConfig> tables = new ArrayList<>();


    private String lot_forma_pagto;

    public TicketType() {
    }

    public TicketType(int ite_cod, String nome, double valor, int quantidade) {
        this.ite_cod = ite_cod;
        this.nome = nome;
        this.valor = valor;
        this.quantidade = quantidade;
    }

    @Override
    public Type getType() {
        return new TypeToken<List<TicketType>>() {
        }.getType();
    }

    public List<TableConfig> getTables() {
        return tables;
    }

    public String getLot_forma_pagto() {
        return lot_forma_pagto;
    }

    public void setTables(List<TableConfig> tables) {
        // The caller's list is stored and then changed in place, so it must accept add at index 0.
        // A fixed-size or immutable list throws UnsupportedOperationException. Passing the same
        // list twice yields two placeholders.
        this.tables = tables;
        // Insere a opção padrão "Selecione..." no início da lista
        TableConfig t = new TableConfig();
        t.setMes_id("0000");
        t.setMes_numero("Selecione...");
        t.setAmount(0);
        // The real tables each shift up one index, so a list of three tables becomes four entries
        // with the placeholder at index 0.
        tables.add(0, t);
    }

    public double getTaxa_adm_impressao() {
        return taxa_adm_impressao;
    }

    public void setTaxa_adm_impressao(double taxa_adm_impressao) {
        this.taxa_adm_impressao = taxa_adm_impressao;
    }

    public String getLot_nome_ad() {
        return lot_nome_ad;
    }

    public String getIte_cod_ad() {
        return ite_cod_ad;
    }

    public int getQtd_ad() {
        return qtd_ad;
    }

    public double getIte_valor_ad() {
        return ite_valor_ad;
    }

    public TableConfig getSelectedTable() {
        return selectedTable;
    }

    public void setSelectedTable(TableConfig selectedTable) {
        this.selectedTable = selectedTable;
    }

    public Seat getAssentos() {
        return assentos;
    }

    public void setAssentos(Seat assentos) {
        this.assentos = assentos;
    }

    public void add() {
        // add and remove step the count by one and check no bounds, so starting from 0 a single
        // remove() leaves -1.
        quantidade++;
    }

    public void remove() {
        quantidade--;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        // Replaces the count outright, discarding the net effect of earlier add and remove calls.
        this.quantidade = quantidade;
    }

    public int getLot_cod() {
        return lot_cod;
    }

    public void setLot_cod(int lot_cod) {
        this.lot_cod = lot_cod;
    }

    public int getIte_cod() {
        return ite_cod;
    }

    public void setIte_cod(int ite_cod) {
        this.ite_cod = ite_cod;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSetor() {
        return setor;
    }

    public void setSetor(String setor) {
        this.setor = setor;
    }

    public String getMesa() {
        return mesa;
    }

    public void setMesa(String mesa) {
        this.mesa = mesa;
    }

    public String getAssento_parcial() {
        return assento_parcial;
    }

    public void setAssento_parcial(String assento_parcial) {
        this.assento_parcial = assento_parcial;
    }

    public char getPermanente() {
        return permanente;
    }

    public void setPermanente(char permanente) {
        this.permanente = permanente;
    }

    public String getTipo_permanente() {
        return tipo_permanente;
    }

    public void setTipo_permanente(String tipo_permanente) {
        this.tipo_permanente = tipo_permanente;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public void setTaxa_adm(double taxa_adm) {
        this.taxa_adm = taxa_adm;
    }

    public char getTipo_taxa() {
        return tipo_taxa;
    }

    public void setTipo_taxa(char tipo_taxa) {
        this.tipo_taxa = tipo_taxa;
    }

    public int getNum_lote() {
        return num_lote;
    }

    public void setNum_lote(int num_lote) {
        this.num_lote = num_lote;
    }

    public int getMapa_id() {
        return mapa_id;
    }

    public void setMapa_id(int mapa_id) {
        this.mapa_id = mapa_id;
    }

    public String getValidacao_master() {
        return validacao_master;
    }

    public void setValidacao_master(String validacao_master) {
        this.validacao_master = validacao_master;
    }

    public void setLot_forma_pagto(String lot_forma_pagto) {
        this.lot_forma_pagto = lot_forma_pagto;
    }

    public String getImgRealAtivo(){
        // A missing img_real_ativo reads as "N", so this getter never returns null.
        return img_real_ativo != null ? img_real_ativo : "N";
    }
}
