/*
 * Exception whose message holds either a numeric HTTP status such as "404" or a JSON object
 * {"statusMsg": quoted text}.
 */
package gestor.connection;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class ConnectionException extends Exception{
	
	
	public ConnectionException(HttpCode code) {
		super(Integer.toString(code.getCode()));
	}
	public ConnectionException (String msg){
		super("{\"statusMsg\":"+JSONObject.quote(msg)+"}");
	}

}
