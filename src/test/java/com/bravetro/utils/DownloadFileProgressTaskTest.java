package com.bravetro.utils;

import static com.bravetro.progresstask.ProgressTaskTest.waitUntil;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileProgressTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Integer download(String url, File target) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DownloadFileProgressTask task = new DownloadFileProgressTask(activity, "下载中", 0, 0, 0);
		task.execute(url, target.getPath());
		// Because the main looper is pumped while waiting, onPostExecute has run by the time the
		// status is FINISHED, and get() returns at once.
		waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return task.get();
	}

	/**
	 * The file gets the URL's bytes and the task returns 1, with or without a Content-Length; the
	 * bar counts the bytes against that length.
	 */
	@Test
	public void fetchesTheUrlIntoTheFile() throws Exception {
		byte[] body = new byte[5000];
		// The fixed seed gives the same bytes on every run.
		new Random(7).nextBytes(body);
		// Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// length 0 makes the JDK server send the body chunked, without a Content-Length
			ex.sendResponseHeaders(200, ex.getRequestURI().getPath().equals("/sized") ? body.length : 0);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			File sized = new File(tmp.getRoot(), "sized.bin");
			assertEquals(1, (int) download(base + "/sized", sized));
			assertArrayEquals(body, Files.readAllBytes(sized.toPath()));
			// The latest dialog still belongs to the sized download, because the chunked one has
			// not started yet.
			ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
			// Max is the Content-Length and progress is the number of bytes read: 5000 of 5000
			// when the whole body arrived.
			assertEquals(body.length, bar.getMax());
			assertEquals(body.length, bar.getProgress());

			File chunked = new File(tmp.getRoot(), "chunked.bin");
			// The chunked response has no length, so only the file's bytes are checked here.
			assertEquals(1, (int) download(base + "/chunked", chunked));
			assertArrayEquals(body, Files.readAllBytes(chunked.toPath()));
		} finally {
			server.stop(0);
		}
	}

	/** Nothing listening at the URL, or an error status with a page: the task returns 0. */
	@Test
	public void unreachableOrMissingUrlReturnsZero() throws Exception {
		// Binding and then closing a socket yields a port that was free a moment ago and has no
		// listener now.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		File target = new File(tmp.getRoot(), "none.bin");
		assertEquals(0, (int) download("http://127.0.0.1:" + closed.getLocalPort() + "/f", target));
		// A connection that fails must not leave an empty target file behind.
		assertFalse(target.exists());

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] page = "<html>Not Found</html>".getBytes();
			// A 404 still sends a body, so the test checks that the error page is not saved as the
			// file.
			ex.sendResponseHeaders(404, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		try {
			assertEquals(0, (int) download("http://127.0.0.1:" + server.getAddress().getPort() + "/f", target));
			assertFalse(target.exists());
		} finally {
			server.stop(0);
		}
	}
}
