package com.zalrilin.daltalin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Helpers the tests share: waiting on the main looper, the local server, recording handlers. */
public class TestSupport {

	/** Runs the main looper until done holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** The next screen the activity started, once the main looper has run. */
	public static Intent nextScreen(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Points a manifest <meta-data> setting at another value. */
	public static void setMetaData(String key, String value) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.metaData.putString(key, value);
	}

	/** One call that a recording handler received. */
	public record Call(String name, Object[] args) {
	}

	/** A handler of the given interface that records each call. */
	public static <T> T recorder(Class<T> type, List<Call> calls) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(new Call(method.getName(), args));
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		}));
	}

	/** One request as the local server received it. */
	public record Request(String path, String query, String body, String range) {
	}

	/**
	 * The game's servers in a test: an HttpServer on 127.0.0.1 that answers every request with the
	 * set status and body (from the asked byte on, for a Range request) and records what it got.
	 */
	public static class LocalServer implements AutoCloseable {
		public final List<Request> requests = new CopyOnWriteArrayList<Request>();
		private final HttpServer server;
		private volatile int status = 200;
		private volatile byte[] body = new byte[0];

		public LocalServer() throws Exception {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String range = exchange.getRequestHeaders().getFirst("Range");
				requests.add(new Request(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
						new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), range));
				byte[] data = body;
				int code = status;
				if (range != null) {
					int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
					code = from >= data.length ? 416 : 206;
					data = from >= data.length ? new byte[0] : Arrays.copyOfRange(data, from, data.length);
				}
				exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
				exchange.getResponseBody().write(data);
				exchange.close();
			});
			server.setExecutor(Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task);
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		}

		public String url(String path) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		public void answer(int status, String body) {
			answer(status, body.getBytes(StandardCharsets.UTF_8));
		}

		public void answer(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}

		@Override
		public void close() {
			server.stop(0);
		}
	}
}
