/*
 * Posts FormRequests through RequestManager to a local HttpServer and checks what the callback
 * receives. Success yields the response body as a String; failure yields a Result whose code tells
 * the cases apart. The /form handler stores the request body in received and answers "ok", while
 * /error answers 500 with no body. post blocks by polling, because the callback only runs once the
 * main looper is idled.
 */
package com.a.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.a.request.form.FormRequest;
import com.a.request.task.Result;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.toolkit.request.Callback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
	private HttpServer server;
	private String base;
	private String received;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/form", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				// Copies until read returns no more bytes, -1 at the end of the body.
				for (int n; (n = in.read(buf)) > 0;)
					body.write(buf, 0, n);
				received = body.toString("utf-8");
				byte[] answer = "ok".getBytes("utf-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.createContext("/error", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// -1 as the length means no response body.
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Object post(String url) throws InterruptedException {
		// A one-slot array lets the callback set a value the enclosing method can read.
		final Object[] result = new Object[1];
		RequestManager.getInstance().execute(new FormRequest().setUrl(url).addParam("q", "a b")
				.setCallback(new Callback() {
					@Override
					public void onResult(Object r) {
						result[0] = r;
					}
				}));
		// Polls at most 200 times 25 ms, about 5 s, idling the main looper each round; returns
		// null if nothing arrives.
		for (int i = 0; i < 200 && result[0] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void postsParamsAndHandsBackTheBody() throws Exception {
		assertEquals("ok", post(base + "/form"));
		// The space in "a b" is form-encoded as "+", and each pair ends in "&", the last one
		// included.
		assertEquals("q=a+b&", received);
	}

	@Test
	public void failuresGiveTheirResultCodes() throws Exception {
		// An unregistered path gets the server's 404 and code 4, a 500 gives 6, and a string that
		// is not a URL gives 5.
		assertEquals(4, ((Result) post(base + "/missing")).getCode());
		assertEquals(6, ((Result) post(base + "/error")).getCode());
		assertEquals(5, ((Result) post("nota url")).getCode());
		// Binding port 0 then closing the socket yields a port where nothing listens, so the
		// connection is refused; that also gives code 6.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Object refused = post("http://127.0.0.1:" + port + "/form");
		assertTrue(refused instanceof Result);
		assertEquals(6, ((Result) refused).getCode());
	}
}
