/*
 * Tests the performance-testing stub of an out-of-band authenticator against a small embedded
 * host: one HTTP server runs for the whole class, each test builds and configures its own plugin
 * from "name=value" entries, then drives initiate, check and finished. The approve and deny links
 * the plugin exposes are followed over real HTTP, so a status change happens between two calls to
 * check. The tests share the server, the base URL it publishes through BaseUrlAccessor and the
 * static set of reported status changes, so each test uses its own user name to keep their
 * transactions apart.
 */
package com.teltatec.testing.performance.sdk.oobauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltatec.access.BaseUrlAccessor;
import com.teltatec.host.OOBAuthExampleHost;
import com.teltatec.sdk.PluginDescriptor;
import com.teltatec.sdk.oobauth.OOBAuthGeneralException;
import com.teltatec.sdk.oobauth.OOBAuthRequestContext;
import com.teltatec.sdk.oobauth.OOBAuthResultContext.Status;
import com.teltatec.sdk.oobauth.OOBAuthStatusChangeReceiver;
import com.teltatec.sdk.oobauth.OOBAuthTransactionContext;
import com.teltatec.sdk.oobauth.UnknownUserException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.sourceid.saml20.adapter.attribute.AttributeValue;

public class StubOOBAuthenticatorPluginForPerformanceTestingTest {
	private static Server host;
	/**
	 * JUnit makes a new instance for each test, so every test gets an empty map, passed unchanged
	 * to both initiate and check.
	 */
	private final Map<String, Object> parameters = new HashMap<String, Object>();

	@BeforeClass
	public static void startHost() throws Exception {
		// Port 0 takes a free port; start also publishes the server's base URL, which the tests
		// read to build handler URLs.
		host = OOBAuthExampleHost.start(0);
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	/** The plugin as the host configures it from its descriptor. */
	private static StubOOBAuthenticatorPluginForPerformanceTesting plugin(String... entries) {
		StubOOBAuthenticatorPluginForPerformanceTesting plugin = new StubOOBAuthenticatorPluginForPerformanceTesting();
		// The host's configuration adds an empty table for every table on the plugin's screen, so
		// with no entries the plugin still finds its tables, only without rows.
		plugin.configure(OOBAuthExampleHost.configuration(plugin.getPluginDescriptor().getGuiConfigDescriptor(), entries));
		return plugin;
	}

	private static OOBAuthRequestContext request(String username) {
		OOBAuthRequestContext request = new OOBAuthRequestContext();
		// A null user leaves the request without a username attribute, which the refusal test
		// relies on.
		if (username != null) {
			request.getUserAttributes().put("username", new AttributeValue(username));
		}
		return request;
	}

	/** Requests a URL of the host; answers the status code and the body. */
	private static String request(String url, String body) throws Exception {
		// HttpURLConnection throws from getInputStream when the status is 400 or more, so only
		// successful answers reach the return below.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			// Enabling output makes the connection send a POST instead of a GET.
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				content.write(buffer, 0, n);
			}
		}
		// The body is trimmed and follows a space, so an empty body still leaves the trailing
		// space, as in "204 ".
		return connection.getResponseCode() + " " + content.toString("UTF-8").trim();
	}

	@Test
	public void approvedTransactionSucceedsOnce() throws Exception {
		StubOOBAuthenticatorPluginForPerformanceTesting plugin = plugin("Return URLs as extra parameters=true");
		PluginDescriptor descriptor = plugin.getPluginDescriptor();
		assertEquals(Collections.singleton("username"), descriptor.getAttributeContractSet());
		assertEquals("Unknown users", descriptor.getGuiConfigDescriptor().getTables().get(0).getName());

		OOBAuthTransactionContext transaction = plugin.initiate(request("alice"), parameters);
		// The transaction identifier is the user name itself, so check and finished are called
		// with "alice".
		assertEquals("alice", transaction.getTransactionIdentifier());
		String approve = BaseUrlAccessor.getCurrentBaseUrl() + "/ext/pnrstub/allow/oob?v=alice";
		assertEquals(approve, transaction.getAuxiliaryParams().get("pi.approve.url"));
		// The base URL has no "allow" in it, so the replace changes only the path segment, giving
		// ".../ext/pnrstub/deny/oob?v=alice".
		assertEquals(approve.replace("allow", "deny"), transaction.getAuxiliaryParams().get("pi.deny.url"));
		assertEquals(Status.IN_PROGRESS, plugin.check("alice", parameters).getStatus());

		assertEquals("200 Thank you!", request(approve, null));
		assertEquals(Status.SUCCESS, plugin.check("alice", parameters).getStatus());
		// The second visit to the same link is refused, so a link takes effect only once.
		assertEquals("200 Not valid.", request(approve, null));

		plugin.finished("alice");
		// After finished the transaction is forgotten, and checking it again gives FAILURE rather
		// than SUCCESS.
		assertEquals(Status.FAILURE, plugin.check("alice", parameters).getStatus());
	}

	@Test
	public void deniedTransactionFailsAndCallsTheReceiver() throws Exception {
		StubOOBAuthenticatorPluginForPerformanceTesting plugin = plugin("Make Status Change Callback=true");
		OOBAuthTransactionContext transaction = plugin.initiate(request("bob"), parameters);
		assertTrue(transaction.isStatusChangeCallbackCapable());
		// Return URLs are not switched on here, so the parameters stay empty.
		assertTrue(transaction.getAuxiliaryParams().isEmpty());
		// Nothing is reported before the deny link is followed; takeStatusChange removes the
		// report it finds, so each report is seen once.
		assertFalse(OOBAuthStatusChangeReceiver.takeStatusChange("bob"));

		assertEquals("200 Thank you!", request(BaseUrlAccessor.getCurrentBaseUrl() + "/ext/pnrstub/deny/oob?v=bob", null));
		assertEquals(Status.FAILURE, plugin.check("bob", parameters).getStatus());
		assertTrue(OOBAuthStatusChangeReceiver.takeStatusChange("bob"));
	}

	@Test
	public void unknownOrMissingUserIsRefused() throws Exception {
		// The entry gives the "Unknown users" table two rows, "mallory" and "trudy", split at the
		// comma and trimmed.
		StubOOBAuthenticatorPluginForPerformanceTesting plugin = plugin("Unknown users=mallory, trudy");
		for (String user : new String[] { "trudy", null }) {
			try {
				plugin.initiate(request(user), parameters);
				// The AssertionError from fail is not caught by the handler below, so the test
				// fails when no exception is thrown.
				fail(user);
			} catch (UnknownUserException e) {
				assertTrue(e.isAllowMessagePropagation());
			}
		}
		assertEquals("eve", plugin.initiate(request("eve"), parameters).getTransactionIdentifier());
	}

	@Test
	public void errorBoxesThrowFromTheirStep() throws Exception {
		for (String step : new String[] { "initiate", "check", "finished" }) {
			StubOOBAuthenticatorPluginForPerformanceTesting plugin = plugin("Throw OOBAuthGeneralException from " + step + "=true");
			// The variable records the step last started, so a throw from an earlier step than the
			// one configured leaves a different value and fails the comparison.
			String reached = null;
			try {
				reached = "initiate";
				String id = plugin.initiate(request("carol"), parameters).getTransactionIdentifier();
				reached = "check";
				plugin.check(id, parameters);
				reached = "finished";
				plugin.finished(id);
				fail(step);
			} catch (OOBAuthGeneralException expected) {
				assertEquals(step, reached);
			}
		}
	}

	@Test
	public void callbackDumperAnswers204() throws Exception {
		// A plugin is created and configured before its handler path is requested.
		plugin();
		assertEquals("204 ", request(BaseUrlAccessor.getCurrentBaseUrl() + "/ext/fake/CALLBACK-DUMPER", "{\"status\":\"done\"}"));
	}
}
