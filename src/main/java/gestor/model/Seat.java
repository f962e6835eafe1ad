/*
 * Pairs a seat-label selection with event and map identifiers, and renders the labels as a
 * comma-separated string.
 */
package gestor.model;

public class Seat {
    private SeatRotule assentos_selecionados;
    private String evento;
    private String mapa_id;

    @Override
    public String toString() {
        String out = "";
        // Each label gets a leading comma, so ["A1","B2"] builds ",A1,B2" and the substring below
        // yields "A1,B2". assentos_selecionados and its label array must be non-null, or this loop
        // throws.
        for (String label : assentos_selecionados.getRotule()) {
            out = out.concat("," + label);
        }
        // An empty label array leaves "", returned as is.
        return out.isEmpty() ? out : out.substring(1);
    }

    public SeatRotule getAssentos_selecionados() {
        return assentos_selecionados;
    }

    public void setAssentos_selecionados(SeatRotule s) {
        this.assentos_selecionados = s;
    }

    public String getEvento() {
        return evento;
    }

    public void setEvento(String evento) {
        this.evento = evento;
    }

    public String getMapa_id() {
        return mapa_id;
    }

    public void setMapa_id(String mapa_id) {
        this.mapa_id = mapa_id;
    }
}
