/*
 * Runs an HttpServer on the loopback at a port the system picks and drives HttpDownloader, the
 * graphics BitmapFactory and ImageView against it. mRequests counts only hits on the catch-all
 * handler, so the tests use it to tell a cache read from a download. The /slow and /cut handlers
 * cover late and broken replies. Cache entries are aged by moving a file's modification time back
 * eight days, past the one-week limit. tearDown stops the server after each test.
 */
package com.melvebex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.melvebex.graphics.BitmapFactory;
import com.melvebex.widget.ImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads through a one-week cache, against a server on the loopback serving a PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {
	/**
	 * One day in milliseconds; 8 * DAY puts a file past the week.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private HttpServer mServer;
	private final AtomicInteger mRequests = new AtomicInteger();
	private byte[] mPng;
	private String mBase;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		// The host decodes like Android: data that is no image gives null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Bitmap red = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		mPng = png.toByteArray();

		// Port 0 lets the system choose; mBase reads the real port back after start.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		Bitmap blue = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		ByteArrayOutputStream bluePng = new ByteArrayOutputStream();
		blue.compress(Bitmap.CompressFormat.PNG, 100, bluePng);
		// Sleeps 500 ms before sending a blue PNG, so a later request can finish first; it does
		// not count in mRequests.
		mServer.createContext("/slow", exchange -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, bluePng.size());
			exchange.getResponseBody().write(bluePng.toByteArray());
			exchange.close();
		});
		// A length of 0 makes the reply chunked, so the client has no size to check and the body
		// just ends short.
		mServer.createContext("/cut", exchange -> {
			// Half the image, then the connection drops.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(mPng, 0, mPng.length / 2);
			exchange.getResponseBody().flush();
			throw new IOException("cut");
		});
		// The server picks the longest matching context, so this handler gets every path not under
		// /slow or /cut; paths starting with /bad get text that does not decode.
		mServer.createContext("/", exchange -> {
			mRequests.incrementAndGet();
			byte[] body = exchange.getRequestURI().getPath().startsWith("/bad") ? "not an image".getBytes() : mPng;
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	/** fetch fills the cache once, reuses it for a week, then downloads again. */
	@Test
	public void fetchUsesCacheForAWeek() throws Exception {
		String url = mBase + "/img/a.png";
		HttpDownloader downloader = new HttpDownloader(mContext, url, true);
		// With nothing cached, CachePath hands back the URL itself and the size is -1.
		assertFalse(HttpDownloader.CanFetchFromCache(mContext, url));
		assertEquals(url, HttpDownloader.CachePath(mContext, url));
		assertEquals(-1, downloader.getFileSizeInCache());

		assertArrayEquals(mPng, Read(downloader.fetch()));
		assertArrayEquals(mPng, Read(downloader.fetch()));
		// Two fetches and one request: the second came from the cache.
		assertEquals(1, mRequests.get());
		assertTrue(HttpDownloader.CanFetchFromCache(mContext, url));
		File cached = new File(HttpDownloader.CachePath(mContext, url));
		assertEquals(mContext.getExternalCacheDir(), cached.getParentFile());
		assertTrue(cached.getName().endsWith(".png"));
		assertEquals(mPng.length, downloader.getFileSizeInCache());

		// Once the file is over a week old, fetchFromCache returns null and deletes it, so the
		// next fetch downloads again and the count reaches 2.
		cached.setLastModified(System.currentTimeMillis() - 8 * DAY);
		assertNull(downloader.fetchFromCache());
		assertFalse(cached.exists());
		assertArrayEquals(mPng, Read(downloader.fetch()));
		assertEquals(2, mRequests.get());

		// With false as the third argument the download is returned but not stored.
		assertArrayEquals(mPng, Read(new HttpDownloader(mContext, mBase + "/b.png", false).fetch()));
		assertFalse(HttpDownloader.CanFetchFromCache(mContext, mBase + "/b.png"));
		// Nothing listens on port 1, so the connection fails and fetch gives null.
		assertNull(new HttpDownloader(mContext, "http://127.0.0.1:1/c.png", true).fetch());
		// A truncated body gives null and leaves no cache entry.
		assertNull(new HttpDownloader(mContext, mBase + "/cut.png", true).fetch());
		assertFalse(HttpDownloader.CanFetchFromCache(mContext, mBase + "/cut.png"));
	}

	/** purgeCache drops files older than a week, clearFromCache one entry, clearCache all. */
	@Test
	public void purgeAndClearCache() throws Exception {
		HttpDownloader fresh = new HttpDownloader(mContext, mBase + "/fresh.png", true);
		HttpDownloader old = new HttpDownloader(mContext, mBase + "/old.png", true);
		Read(fresh.fetch());
		Read(old.fetch());
		new File(HttpDownloader.CachePath(mContext, mBase + "/old.png")).setLastModified(System.currentTimeMillis() - 8 * DAY);
		HttpDownloader.purgeCache(mContext);
		assertTrue(HttpDownloader.CanFetchFromCache(mContext, mBase + "/fresh.png"));
		assertFalse(HttpDownloader.CanFetchFromCache(mContext, mBase + "/old.png"));

		fresh.clearFromCache();
		assertFalse(HttpDownloader.CanFetchFromCache(mContext, mBase + "/fresh.png"));
		Read(fresh.fetch());
		Read(old.fetch());
		HttpDownloader.clearCache(mContext);
		// Both entries were fetched again, and clearCache leaves the folder empty.
		assertEquals(0, mContext.getExternalCacheDir().listFiles().length);
	}

	/** BitmapFactory decodes the download, and from the cache within the bounds asked. */
	@Test
	public void decodeUrlAndFromCache() throws Exception {
		String url = mBase + "/img/a.png";
		// Reading from the cache before any download gives null.
		assertNull(BitmapFactory.decodeUrlFromCache(mContext, url, 8, 8));
		Bitmap bitmap = BitmapFactory.decodeUrl(mContext, url, true, 32, 32);
		assertEquals(32, bitmap.getWidth());
		assertEquals(Color.RED, bitmap.getPixel(5, 5));
		// Decoded from the cached file within 8x8 bounds; 0x0 below means no bound, giving the
		// full 32.
		Bitmap small = BitmapFactory.decodeUrlFromCache(mContext, url, 8, 8);
		assertEquals(8, small.getWidth());
		assertEquals(Color.RED, small.getPixel(1, 1));
		assertEquals(32, BitmapFactory.decodeUrlFromCache(mContext, url, 0, 0).getWidth());
		// Only decodeUrl reached the server; every cache decode was local.
		assertEquals(1, mRequests.get());
	}

	/** A body that never decodes is fetched at most four times, and not left in the cache. */
	@Test
	public void undecodableDownloadIsBounded() throws Exception {
		String url = mBase + "/bad.png";
		assertNull(BitmapFactory.decodeUrl(mContext, url, true, 32, 32));
		// Each failed decode leads to another request, and the count stops at four.
		assertEquals(4, mRequests.get());
		assertFalse(HttpDownloader.CanFetchFromCache(mContext, url));
	}

	/** ImageView downloads on a cache miss (ImageDownloader), and shows the cached copy after. */
	@Test
	public void imageViewSetImageURL() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView first = new ImageView(activity);
		activity.setContentView(first);
		first.setImageURL(mBase + "/img/a.png", 16, 16);
		// On a cache miss the view's tag holds the running ImageDownloader. The loop idles the
		// main looper, where the result is delivered, for at most 10 seconds.
		assertTrue(first.getTag() instanceof ImageDownloader);
		long end = System.currentTimeMillis() + 10000;
		while (first.getDrawable() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(Color.RED, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(1, 1));

		ImageView second = new ImageView(activity);
		activity.setContentView(second);
		second.setImageURL(mBase + "/img/a.png", 16, 16);
		shadowOf(Looper.getMainLooper()).idle();
		// A cache hit sets a 16-pixel-wide drawable with no downloader in the tag and no new
		// request.
		assertNull(second.getTag());
		assertNotNull(second.getDrawable());
		assertEquals(16, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
		assertEquals(1, mRequests.get());

		// Set to another URL while a slower download runs: the late image does not replace it.
		second.setImageURL(mBase + "/slow/b.png", 16, 16);
		// Set while /slow still sleeps 500 ms; the wait below lasts 1.5 s, long enough for the
		// blue reply to arrive, yet red must remain.
		second.setImageURL(mBase + "/img/a.png", 16, 16);
		end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(Color.RED, ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(1, 1));
	}

	/**
	 * Asserts the stream exists, reads it to the end and closes it.
	 */
	private static byte[] Read(InputStream in) throws Exception {
		assertNotNull(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
