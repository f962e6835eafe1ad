/*
 * Single-method callback contract for running an action.
 */
package gestor.handler;

public interface Action {
    void doAction();
}
