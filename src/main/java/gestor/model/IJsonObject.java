/*
 * Models report here the Type, such as a List of themselves, used for JSON decoding.
 */
package gestor.model;

import java.lang.reflect.Type;

public interface IJsonObject {
    Type getType();

}
