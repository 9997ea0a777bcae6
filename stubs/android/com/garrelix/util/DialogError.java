// Stand-in for the legacy Facebook client's error from its sign-in dialog.
package com.garrelix.util;

public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
