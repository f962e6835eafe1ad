/*
 * Describes a sector by name, group id and quantity, and can be read from a JSON list through
 * getType.
 */
package gestor.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Sector implements IJsonObject {
    private String nome;
    private int gru_id;
    private int qtde;

    public Sector(String nome, int gru_id, int qtde) {
        this.nome = nome;
        this.gru_id = gru_id;
        this.qtde = qtde;
    }

    /**
     * The empty constructor leaves nome null and both ints at 0, so setters or Gson can fill the
     * fields afterwards.
     */
    public Sector() {
    }

    @Override
    public Type getType() {
        return new TypeToken<List<Sector>>() {
        }.getType();
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getGru_id() {
        return gru_id;
    }

    public void setGru_id(int gru_id) {
        this.gru_id = gru_id;
    }

    public int getQtde() {
        return qtde;
    }

    public void setQtde(int qtde) {
        this.qtde = qtde;
    }
}
