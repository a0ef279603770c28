package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zendarix.ui.component.list.List;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.menu.MiniMenu;
import org.zendedor.dweller.ui2.DebugMenu;
import org.zendedor.dweller.ui2.GameOverUI;
import org.zendedor.dweller.ui2.TextUI;

/** Map jobs: the debug menu and autoplay, the character dump at game over, bug-report failure, quit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class DebugQuitTest {

	private final Host host = new Host();

	@After
	public void tearDown() throws Exception {
		if (host.activity != null && !host.activity.isFinishing()) {
			host.close();
		}
	}

	@Test
	public void debugToolsAutoplayAndTheCharacterDumpAtGameOver() throws Exception {
		Host.debuggable();
		GameHandler game = MapServicesTest.newGame(host);
		Player player = game.getGame();
		host.play("key M");
		host.play("key DPAD_UP");
		host.play("key ENTER");
		assertTrue(game.getActiveView() instanceof DebugMenu);
		// Autoplay: the bot moves the hero turn after turn until a key stops it.
		MapServicesTest.choose(host, "Autoplay");
		long turn = game.getGameTurn();
		int x = player.getX();
		int y = player.getY();
		for (int i = 0; i < 100 && (game.getGameTurn() < turn + 3 || player.getX() == x && player.getY() == y); i++) {
			host.run(100);
		}
		// The bot explores: the hero walks off (it once struck itself in place).
		assertTrue(game.getGameTurn() >= turn + 3 && (player.getX() != x || player.getY() != y));
		assertTrue(player.getHealth().getValue() <= player.getHealth().getMax());
		host.play("key SPACE");
		turn = game.getGameTurn();
		host.run(500);
		assertEquals(turn, game.getGameTurn());
		// Equipment the bot picked up left its item menu open (Player.pickUpStack); Back closes it.
		for (int i = 0; i < 3 && MenuServicesTest.modal() != null; i++) {
			host.play("key BACK");
		}
		// Kill me: game over, whose menu shows the character dump (the tools that mark the
		// player a cheater, such as Get rich, take it off that menu).
		host.play("key M");
		host.play("key DPAD_UP");
		host.play("key ENTER");
		MapServicesTest.choose(host, "Kill me");
		for (int i = 0; i < 30 && !(game.getActiveView() instanceof GameOverUI); i++) {
			host.run(100);
		}
		// A key after the death message brings the game-over menu.
		for (int i = 0; i < 20 && !(MenuServicesTest.modal() instanceof MiniMenu); i++) {
			host.play("key ENTER");
		}
		// Enter on the first row (the last messages) closes the menu; the next key shows it again.
		host.play("key ENTER");
		assertNull(MenuServicesTest.modal());
		host.play("key ENTER");
		List menu = MapServicesTest.list((MiniMenu) MenuServicesTest.modal());
		for (int i = 0; i < 10 && !"Show character dump".equals(menu.getSelected().getText()); i++) {
			host.play("key DPAD_DOWN");
		}
		host.play("key ENTER");
		TextUI dump = (TextUI) game.getActiveView();
		assertTrue(dump.getItem(0).getText().contains("Gold: " + player.getGold()));
	}

	@Test
	public void aFailedBugReportUploadIsToldToThePlayer() throws Exception {
		// The upload URL is fixed at port 80: a listener there that drops each connection.
		ServerSocket dropper = null;
		for (int i = 0; i < 120 && dropper == null; i++) {
			try {
				dropper = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
			} catch (BindException ex) {
				Thread.sleep(500);
			}
		}
		final ServerSocket socket = dropper;
		Thread thread = new Thread() {
			public void run() {
				try {
					while (true) {
						socket.accept().close();
					}
				} catch (IOException ex) {
					// closed
				}
			}
		};
		thread.start();
		try {
			GameHandler game = MapServicesTest.newGame(host);
			host.play("key M");
			host.play("key DPAD_UP");
			host.play("key ENTER");
			host.key(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER);
			host.key(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER);
			for (int i = 0; i < 50 && !"Unable to send savegame".equals(game.getGame().getMessageHistory().elementAt(0)); i++) {
				host.run(100);
			}
			assertEquals("Unable to send savegame", game.getGame().getMessageHistory().elementAt(0));
			assertNull(shadowOf(host.activity).getNextStartedActivity());
		} finally {
			socket.close();
		}
	}

	@Test
	public void quitSavesTheGameAndFinishesTheApp() throws Exception {
		GameHandler game = MapServicesTest.newGame(host);
		host.play("key NUMPAD_5");
		host.play("key M");
		host.play("key DPAD_UP");
		host.play("key DPAD_UP");
		host.play("key ENTER");
		assertTrue(host.activity.isFinishing());
		DataInputStream save = game.getStorage().open("save");
		save.readBoolean();
		assertEquals(game.getGameTurn(), save.readLong());
		save.close();
	}
}
