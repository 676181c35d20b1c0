package com.rentador;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentador.stub.StubServer;

import java.util.concurrent.Callable;

/** Shared steps of the tests: the stub server and waiting for the app's background work. */
public class TestSupport {

	static StubServer server() throws Exception {
		return StubServer.start();
	}

	/** Runs the main looper until the condition holds; requests and image loads run on their own threads. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
