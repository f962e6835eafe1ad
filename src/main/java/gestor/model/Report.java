package gestor.model;

/**
 * Interface de marcação
 */
public interface Report {}
