package gestor.connection;

/**
 * A reply from the back office: its HTTP code and its whole body as read by ConnectionURL.
 */
public class HttpResponse {

	private HttpCode code;
	private String mesage;

	public HttpResponse(HttpCode code, String mesage) {
		this.code = code;
		this.mesage = mesage;
	}

	public HttpCode getCode() {
		return code;
	}

	public String getMesage() {
		return mesage;
	}
}
