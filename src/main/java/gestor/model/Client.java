package gestor.model;

/**
 * The buyer of a sale, filled by Gson from the client search or built from a new registration.
 * A new Client() is the anonymous buyer: id 0 and no name.
 */
public class Client {
    private int id;
    private String nome;
    private String cpf;
    private String email;

    public Client() {
    }

    public Client(int id, String nome, String cpf, String email) {
        this.id = id;
        this.nome = nome;
        this.cpf = cpf;
        this.email = email;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
