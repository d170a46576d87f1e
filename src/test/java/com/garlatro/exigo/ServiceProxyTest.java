package com.garlatro.exigo;

import com.garlatro.exigo.rest.INFIBServiceAuthenticateListener;
import com.garlatro.exigo.rest.NFIBServiceProxy;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServiceProxyTest extends RunningApp {
	private final List<String> replies = new ArrayList<String>();
	private final NFIBServiceProxy proxy = new NFIBServiceProxy(new INFIBServiceAuthenticateListener() {
		public void onAuthenticationComplete(boolean result) {
			replies.add("authenticated " + result);
		}

		public void onLoginComplete(String token) {
			// A null or empty token is recorded as "no token", as a wrong password gives.
			replies.add(token == null || token.isEmpty() ? "no token" : token);
		}

		public void onCheckConnection(boolean result) {
			replies.add("connection " + result);
		}
	});

	@Test
	public void loginTokenAuthenticatesAndConnectionIsChecked() throws Exception {
		proxy.Login("user", "wrong");
		waitFor(() -> replies.size() == 1);
		assertEquals("no token", replies.get(0));

		proxy.Login("user", "secret");
		waitFor(() -> replies.size() == 2);
		String token = replies.get(1);
		// A successful login gives a 36-character token of hex digits and dashes.
		assertTrue(token.matches("[0-9a-f-]{36}"));

		proxy.Authenticate(token);
		waitFor(() -> replies.size() == 3);
		// A token the server never issued must fail authentication.
		proxy.Authenticate("forged");
		waitFor(() -> replies.size() == 4);
		proxy.CheckConnection();
		waitFor(() -> replies.size() == 5);
		// Indices 2 to 4 are the replies after the two logins.
		assertEquals(List.of("authenticated true", "authenticated false", "connection true"), replies.subList(2, 5));
	}
}
