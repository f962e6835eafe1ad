package gestor.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One purchase of a client, read from the PAGAMENTOS list. data_compra is "dd/MM/yyyy HH:mm:ss".
 */
public class Payment implements IJsonObject {
    private String id;
    private String data_compra;

    @Override
    public Type getType() {
        return new TypeToken<List<Payment>>() {
        }.getType();
    }

    public String getId() {
        return id;
    }

    public String getData_compra() {
        return data_compra;
    }
}
