/*
 * Unchecked exception that SdpService throws for failed SDP calls and invalid signing parameters.
 */
package nd.huayu.gyt.manager.control.sdp;

public class SdpException extends RuntimeException {

	private static final long serialVersionUID = 3501684267472436548L;

	public SdpException(String message) {
		super(message);
	}

	public SdpException(String message, Throwable e) {
		super(message, e);
	}
}
