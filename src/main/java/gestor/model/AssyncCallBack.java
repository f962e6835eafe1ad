/*
 * Callback contract that reports either a result of type T or an exception.
 */
package gestor.model;

public interface AssyncCallBack<T> {

    public void onSuccess(T data);

    public void onFailure(Exception e);

}
