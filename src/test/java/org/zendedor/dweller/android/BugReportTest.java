package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import bugreport.BugReportServer;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.ui.menu.MiniMenu;

/**
 * Send bug report from the title menu. A class of its own: the game keeps the storage of the
 * first start in its JVM, and the report packs the files of the running start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class BugReportTest {

	private final Host host = new Host();
	private BugReportServer server;

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		if (host.activity != null) {
			host.close();
		}
	}

	/** Takes port 80 for the stand-in (the upload URL is fixed), waiting while another run holds it. */
	static BugReportServer startServer() throws Exception {
		BugReportServer started = null;
		for (int i = 0; i < 120 && started == null; i++) {
			started = Host.startBugReportServer();
			if (started == null) {
				Thread.sleep(500);
			}
		}
		assertNotNull(started);
		return started;
	}

	@Test
	public void bugReportUploadsTheZippedSaveFilesThenOpensEmail() throws Exception {
		server = startServer();
		MenuServicesTest.toTitle(host);
		// Settings and back first: the title's menu is the one still open, with nothing queued behind.
		host.play("tap 160 162");
		host.play("key ESCAPE");
		host.play("tap 160 354");
		MenuServicesTest.tap(host, 160, 200);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		// The subject names the zip; the server has kept it, with the save files in it.
		String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		File zip = new File("target/bugreports", subject.substring(subject.indexOf('(') + 1, subject.indexOf(')')));
		ZipFile packed = new ZipFile(zip);
		assertNotNull(packed.getEntry("settings"));
		assertNotNull(packed.getEntry("log"));
		packed.close();
		// The title menu, which the send menu replaced, comes back.
		assertTrue(MenuServicesTest.modal() instanceof MiniMenu);
		assertTrue(host.showsText("Send bug report"));
	}
}
