/*
 * Stores seat labels and seat ids as string arrays and converts the ids to ints on read.
 */
package gestor.model;

public class SeatRotule {
    private String[] rotulo;
    private String[] id_assento;

    public String[] getRotule(){
        return rotulo;
    }

    public void setRotule(String[] rotulo){
        this.rotulo = rotulo;
    }

    public int[] getId_assento(){
        int[] out = new int[id_assento.length];
        int index = 0;
        for(String id : id_assento) {
            // Each entry must parse as a decimal int, so ["12","7"] gives [12, 7], while "A"
            // throws NumberFormatException.
            out[index] = Integer.parseInt(id);
            index++;
        }
        return out;
    }

    public void setId_assento(String[] id_assento){
        this.id_assento = id_assento;
    }
}
