// Stand-in for the legacy Facebook client's error reported by the service.
package com.garrelix.util;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
