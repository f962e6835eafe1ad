/*
 * Stands in for the ticketing back office's database: the data it starts from (access key,
 * terminals and the device they are installed on, events with sectors, lots, items, tables and
 * seat maps, clients and producers), read with Gson from the class-path resource
 * standin/backoffice/seed.json. Objects the app receives as they are (the terminal's "pos", the
 * producer's "produtor", a lot's "impressao" print flags) are kept as JSON objects.
 */
package standin.backoffice;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Seed {
    static final String RESOURCE = "/standin/backoffice/seed.json";

    String key;
    List<Terminal> terminais = new ArrayList<>();
    List<EventSeed> eventos = new ArrayList<>();
    List<MapSeed> mapas = new ArrayList<>();
    List<ClientSeed> clientes = new ArrayList<>();
    List<ProducerSeed> produtores = new ArrayList<>();

    static Seed load() {
        try (InputStream in = Seed.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(RESOURCE + " is not on the class path");
            }
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A terminal: the device it runs on, its password and the POS settings the login answers. */
    static final class Terminal {
        String dispositivo;
        String senha;
        JsonObject pos;

        int pdvId() {
            return pos.get("pdv_id").getAsInt();
        }

        String get(String field) {
            return pos.has(field) ? pos.get(field).getAsString() : "";
        }
    }

    static final class EventSeed {
        int codigo;
        String nome, data, horario, local, cidade, estado, eve_classificacao = "", destaque = "N";
        /** Print logo file under /imagem/logo/ ("" prints none) and the list background file. */
        String logo_posv = "", fundo = "";
        String limita_compra_pos = "N", tipo_codigo = "A", rodape = "", emite_nota = "N", tipo_nota = "V",
                qrcode_nota = "N", header_ingresso = "", footer_ingresso = "";
        int qtde_cpf, parcela = 1;
        List<SectorSeed> setores = new ArrayList<>();
    }

    static final class SectorSeed {
        int gru_id;
        String nome;
        List<LotSeed> lotes = new ArrayList<>();
    }

    static final class LotSeed {
        int lot_cod, num_lote, estoque, mapa_id;
        String nome;
        /** "" any form, "DIN" cash only, "CAR" card only. */
        String forma_pagto = "";
        String mesa = "N", assento_parcial = "N", img_real_ativo = "N";
        /** An extra lot is not offered on its own: it comes with the item of another lot (ite_cod_ad). */
        boolean extra;
        int ite_cod_ad, qtd_ad;
        /** A permanent pass: each ticket sold from the lot prints the pass instead of the event. */
        PassSeed permanente;
        List<TableSeed> mesas = new ArrayList<>();
        JsonObject impressao = new JsonObject();
        List<ItemSeed> itens = new ArrayList<>();
    }

    static final class PassSeed {
        String per_id, per_nome, per_data, per_horario, per_local;
    }

    static final class ItemSeed {
        int ite_cod;
        String nome;
        BigDecimal valor = BigDecimal.ZERO, taxa_adm = BigDecimal.ZERO, taxa_adm_impressao = BigDecimal.ZERO;
    }

    static final class TableSeed {
        String mes_id, mes_numero;
        int mes_lugares;
    }

    static final class MapSeed {
        int mapa_id;
        List<SeatSeed> assentos = new ArrayList<>();
    }

    static final class SeatSeed {
        int id;
        String rotulo;
    }

    public static final class ClientSeed {
        public int id;
        public String nome, cpf, email, senha = "", nascimento = "", cidade = "", estado = "", ddd = "", celular = "";
    }

    static final class ProducerSeed {
        String senha;
        List<Integer> eventos = new ArrayList<>();
        JsonObject produtor;

        String proId() {
            return produtor.get("pro_id").getAsString();
        }

        boolean supervisor() {
            return "S".equals(produtor.get("supervisor").getAsString());
        }
    }
}
