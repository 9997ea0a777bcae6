/*
 * Part of the backend replacement: starts it once before the tests run (surefire's JUnit
 * listener), outside Robolectric's sandbox, so that every test talks to the same server.
 */
package com.garrelix.backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class BackendListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		Backend.start();
	}
}
