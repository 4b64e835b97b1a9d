/*
 * Checks how ConnectionConfig turns connection properties into a server URL and settings, and
 * which property combinations it rejects. It also checks how its cookie store replaces and prunes
 * entries, and how ProtobufHttpRequest sends header properties and cookies over HTTP. config
 * builds each configuration from key, value pairs wrapped in a BaseConnection, so every case
 * starts from a fresh property map. The HTTP case runs a local server whose reply depends on how
 * many requests it has seen.
 */
package AlveLio;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** P1: settings, server URL and cookie jar of ConnectionConfig; P9 (HTTP): headers and cookies sent. */
public class PhoenixSettingsTest
{
	/**
	 * Pairs are read two at a time, and an odd count throws on the missing value; invalid
	 * combinations raise DriverException from ConnectionConfig.create.
	 */
	private static ConnectionConfig config(String... keyValues) throws Exception
	{
		Map<String, String> props = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2)
			props.put(keyValues[i], keyValues[i + 1]);
		return ConnectionConfig.create(new BaseConnection(props));
	}

	@Test
	public void buildsTheServerUrl() throws Exception
	{
		// With only Server given, the expected URL uses plain HTTP and port 8765.
		assertEquals("http://h:8765", config("Server", "h").buildUrl());
		// UseSSL switches the scheme, Port replaces the default and ImpersonationUser becomes a
		// doAs query parameter.
		assertEquals("https://h:9000?doAs=bob",
			config("Server", "h", "UseSSL", "true", "Port", "9000", "ImpersonationUser", "bob").buildUrl());
		// A lowercase url key with host and port gives the same result as Server, while other
		// tests use URL, so the key's case does not matter.
		assertEquals("http://h:8765", config("url", "h:8765").buildUrl());
		// This auth scheme derives scheme, host, port and path from ClusterName with no Server
		// given.
		assertEquals("https://c.azurehdinsight.net:443/hbasephoenix0",
			config("AuthScheme", "AzureHDInsight", "User", "u", "Password", "p", "ClusterName", "c").buildUrl());
		ConnectionConfig c = config("Server", "h", "PageSize", "50", "ServerConfigurations", "a=1,b=2");
		// PageSize is parsed to an int, and ServerConfigurations is split on commas and equals
		// signs into a map.
		assertEquals(50, c.pageSize);
		assertEquals(Map.of("a", "1", "b", "2"), c.serverConfigurations);
	}

	@Test
	public void rejectsMissingOrSeveralUrls() throws Exception
	{
		// A comma in URL means more than one server, which is rejected when no load balance
		// strategy is set.
		DriverException e = assertThrows(DriverException.class, () -> config("URL", "a,b"));
		assertEquals(327683, e.getCode());
		assertTrue(e.getMessage().startsWith("Multiple URLs detected"));
		e = assertThrows(DriverException.class, () -> config());
		assertTrue(e.getMessage().startsWith("Missing or invalid URL/IP."));
		// RoundRobin with a single Server is rejected, with the strategy name quoted in the
		// message.
		e = assertThrows(DriverException.class, () -> config("Server", "h", "LoadBalanceStrategy", "RoundRobin"));
		assertTrue(e.getMessage().contains("``RoundRobin`` load balance strategy requires"));
		// Leaving out ClusterName makes this auth scheme fail.
		assertThrows(DriverException.class, () -> config("AuthScheme", "AzureHDInsight", "User", "u", "Password", "p"));
	}

	@Test
	public void loadBalanceStrategyPicksEachServer() throws Exception
	{
		Set<String> urls = new HashSet<String>();
		// Two configurations built from the same list get different URLs, so the strategy advances
		// across separate create calls; lowercase roundrobin is accepted and the space after the
		// comma is trimmed.
		for (int i = 0; i < 2; i++)
			urls.add(config("URL", "a:1, b:2", "LoadBalanceStrategy", "roundrobin").buildUrl());
		assertEquals(Set.of("http://a:1", "http://b:2"), urls);
	}

	@Test
	public void cookiesAreReplacedByNameAndPrunedWhenExpired() throws Exception
	{
		ConnectionConfig c = config("Server", "h");
		// past lies 60 seconds back, so the OLD cookie has already expired when pruned.
		DateTimeValue past = DateTimeValue.now();
		past.addSeconds(-60);
		c.addCookie(new HttpCookieEntry("JSESSIONID", "a", null, "/", null, false));
		// The second JSESSIONID replaces the first by name instead of adding a duplicate.
		c.addCookie(new HttpCookieEntry("JSESSIONID", "b", null, "/", null, false));
		c.addCookie(new HttpCookieEntry("OLD", "x", past, "/", null, false));
		c.loadCookies();
		// Of three cookies added, the replaced one and the expired one drop out, leaving the one
		// holding b; a second pruneCookies call returns the same survivor.
		assertEquals(1, c.pruneCookies().size());
		assertEquals("b", c.pruneCookies().get(0).value);
	}

	@Test
	public void sendsHeaderPropertiesAndKeepsCookies() throws Exception
	{
		List<String> seen = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			seen.add(x.getRequestHeaders().getFirst("X-Id") + "|" + x.getRequestHeaders().getFirst("Cookie"));
			x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc; Max-Age=60; Path=/");
			// seen already holds the current request when this runs, so the first two requests get
			// 200 with two bytes and the third gets 500 with the body boom.
			byte[] body = seen.size() < 3 ? new byte[]{1, 2} : "boom".getBytes();
			x.sendResponseHeaders(seen.size() < 3 ? 200 : 500, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try
		{
			ConnectionConfig c = config("URL", "127.0.0.1:" + server.getAddress().getPort(), "PersistCookies", "true");
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Header:X-Id", "7");
			headers.put("header:", "ignored");
			ProtobufHttpRequest first = new ProtobufHttpRequest(new byte[]{9}, headers, false, false);
			first.setConfig(c);
			first.execute();
			assertArrayEquals(new byte[]{1, 2}, first.getResponseBytes());
			// The first reply's Set-Cookie is stored with an expiry taken from Max-Age 60, so it
			// lies more than 50 seconds ahead.
			HttpCookieEntry cookie = c.pruneCookies().get(0);
			assertEquals("abc", cookie.value);
			assertTrue(cookie.expires.toMillis() > System.currentTimeMillis() + 50000);
			// This request sends no headers, yet the cookie from the first reply is expected to go
			// with it.
			ProtobufHttpRequest second = new ProtobufHttpRequest(new byte[]{9}, null, false, false);
			second.setConfig(c);
			second.execute();
			assertEquals(List.of("7|null", "null|JSESSIONID=abc"), seen);
			// Running second again makes the third request, which gets the 500 reply; its body
			// text ends up in the exception message.
			EngineException e = assertThrows(EngineException.class, () -> second.execute());
			assertEquals(262149, e.getErrorInfo().getCode());
			assertTrue(e.getMessage().contains("boom"));
		}
		finally
		{
			server.stop(0);
		}
	}
}
