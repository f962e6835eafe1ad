/*
 * Maps numeric HTTP statuses to named constants. getResponseByCod scans values() in declaration
 * order and returns the first constant whose code matches.
 */
package gestor.connection;

public enum HttpCode {
	
	OK (200),ACCEPTED(202),BAD_GATEWAY(502),BAD_REQUEST(400),CONFLICT(409),CONTINUE(100),
	CREATED(201),EXPECTATION_FAILED(417),FAILED_DEPENDENCY(424),FORBIDDEN(403),GATEWAY_TIMEOUT(504),
	GONE(410),HTTP_VERSION_NOT_SUPPORTED(505),LENGTH_REQUIRED(411),METHOD_NOT_ALLOWED(405),
	NO_CONTENT(204),REQUEST_TIMEOUT(408), UNAUTHORIZED(401),SERVER_ERROR(500),NOT_FOUND(404),
	CODE_NOT_FOUND(999);
	
	private int code;
	
	HttpCode(int code){
		this.code = code;	
	}
	
	public int getCode(){
		return code;
	}
	
	public static HttpCode getResponseByCod(int code){
		for (HttpCode h : HttpCode.values()) {
			if(h.getCode()==code)
				return h;
		}
		// Fallback for unlisted statuses; for example, 302 yields CODE_NOT_FOUND (999).
		return CODE_NOT_FOUND;
	}
}
