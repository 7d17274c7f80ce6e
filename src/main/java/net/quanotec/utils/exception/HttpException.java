package net.quanotec.utils.exception;

/**
 * A request to a server that got no usable reply.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}
}
