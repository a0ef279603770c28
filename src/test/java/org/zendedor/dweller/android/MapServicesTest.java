package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zendarix.ui.component.list.List;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.dialog.ModalListBox;
import org.zendedor.dweller.ui.menu.MiniMenu;
import org.zendedor.dweller.ui2.KeyBindingMenu;
import org.zendedor.dweller.ui2.ListMenu;

/** Map jobs: minimap toggle, message history, sharing the character dump, key bindings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class MapServicesTest {

	private final Host host = new Host();

	@After
	public void tearDown() throws Exception {
		if (host.activity != null && !host.activity.isFinishing()) {
			host.close();
		}
	}

	/** A new game through the user's input (Host.newGame), as hero class 0. */
	static GameHandler newGame(final Host host) throws Exception {
		host.inputDelay = 250;
		host.launch();
		host.newGame();
		return GameHandler.getInstance();
	}

	static List list(final ModalListBox box) throws Exception {
		Field field = ModalListBox.class.getDeclaredField("list");
		field.setAccessible(true);
		return (List) field.get(box);
	}

	/** Moves the selection of the shown list menu down to the row with this text and selects it. */
	static void choose(final Host host, final String text) throws Exception {
		ListMenu menu = (ListMenu) GameHandler.getInstance().getActiveView();
		int index = 0;
		while (!menu.getItem(index).getText().startsWith(text)) {
			index++;
		}
		int code = index > menu.getSelectedIndex() ? android.view.KeyEvent.KEYCODE_DPAD_DOWN : android.view.KeyEvent.KEYCODE_DPAD_UP;
		for (int i = Math.abs(index - menu.getSelectedIndex()); i > 0; i--) {
			host.key(android.view.KeyEvent.ACTION_DOWN, code);
			host.key(android.view.KeyEvent.ACTION_UP, code);
			host.run(60);
		}
		host.play("key ENTER");
	}

	/** Opens the map's menu (M) and selects the entry with this text by the keys. */
	static void menu(final Host host, final String text) throws Exception {
		host.play("key M");
		List rows = list((MiniMenu) MenuServicesTest.modal());
		for (int i = 0; i < 20 && !text.equals(rows.getSelected().getText()); i++) {
			host.play("key DPAD_DOWN");
		}
		host.play("key ENTER");
	}

	@Test
	public void minimapTogglesAndHistoryListsTheMessages() throws Exception {
		GameHandler game = newGame(host);
		assertFalse(game.getSettings().isMinimap());
		host.play("key NUMPAD_DOT");
		assertTrue(game.getSettings().isMinimap());
		// The map button: shown at 2x, then hidden.
		host.play("tap 20 12");
		assertTrue(game.getSettings().isMinimap());
		host.play("tap 20 12");
		assertFalse(game.getSettings().isMinimap());
		menu(host, "Message history");
		MiniMenu history = (MiniMenu) MenuServicesTest.modal();
		Player player = game.getGame();
		assertEquals(player.getMessageHistory().lastElement(), list(history).getLastItem().getText());
		assertEquals(player.getMessageHistory().elementAt(0), list(history).getItemAt(0).getText());
	}

	@Test
	public void characterDumpIsSharedByEmail() throws Exception {
		GameHandler game = newGame(host);
		host.play("key C");
		// The sheet is taller than the screen: the first presses scroll it, then the rows below.
		ListMenu sheet = (ListMenu) game.getActiveView();
		for (int i = 0; i < 20 && !"Share character dump".equals(sheet.getSelectedText()); i++) {
			host.play("key DPAD_DOWN");
		}
		host.key(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER);
		host.key(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER);
		host.run(300);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(game.getGame().getName(), intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("Gold: " + game.getGame().getGold()));
	}

	@Test
	public void aDefinedKeyWorksOnTheMapAndDefaultsComeBack() throws Exception {
		GameHandler game = newGame(host);
		menu(host, "Settings");
		host.play("key DPAD_UP");
		host.play("key ENTER");
		assertTrue(game.getActiveView() instanceof KeyBindingMenu);
		choose(host, "Minimap:");
		host.play("key Z");
		host.play("tap 298 16");
		host.play("tap 298 16");
		host.play("key Z");
		assertTrue(game.getSettings().isMinimap());
		// Settings, Restore default keys: Z (which would hide the minimap in two presses) does nothing.
		menu(host, "Settings");
		host.play("key DPAD_UP");
		host.play("key DPAD_UP");
		host.play("key ENTER");
		host.play("tap 298 16");
		host.play("tap 298 16");
		host.play("key Z Z");
		assertTrue(game.getSettings().isMinimap());
		host.play("key NUMPAD_DOT NUMPAD_DOT");
		assertFalse(game.getSettings().isMinimap());
	}

	@Test
	public void aFullMessageBoxWaitsAtMoreThenShowsTheRest() throws Exception {
		GameHandler game = newGame(host);
		game.getSettings().enableMorePrompts();
		List box = (List) Host.field(Host.field(game.getMainView(), "messagePanel"), "messageList");
		// The new game's own messages are cleared; a message that arrives when the box is full waits.
		synchronized (game) {
			box.removeAll();
			for (char c = 'A'; c <= 'L'; c++) {
				game.getGame().addMessage("Message " + c + ".");
			}
		}
		host.run(5500);
		assertEquals("(more)", box.getLastItem().getText());
		// The prompt line is within the box (a quarter of the screen), not cut off below it.
		assertTrue(box.getTotalHeight() <= box.getParent().getParent().getHeight() / 4);
		String last = box.getItemAt(box.size() - 2).getText();
		host.play("key ENTER");
		assertEquals("Message " + (char) (last.charAt(8) + 1) + ".", box.getItemAt(0).getText());
		assertEquals("Message L.", box.getLastItem().getText());
		game.getSettings().disableMorePrompts();
	}

	@Test
	public void aMessageTallerThanTheNarrowBoxShowsBeforeTheMorePrompt() throws Exception {
		GameHandler game = newGame(host);
		game.getSettings().enableMorePrompts();
		host.play("key NUMPAD_DOT NUMPAD_DOT");
		String tall = "A tall message" + " that goes on".repeat(20) + ".";
		List box = (List) Host.field(Host.field(game.getMainView(), "messagePanel"), "messageList");
		synchronized (game) {
			box.removeAll();
			game.getGame().addMessage(tall);
			game.getGame().addMessage("A short one.");
		}
		host.run(5500);
		assertEquals(tall, box.getItemAt(0).getText());
		assertEquals("(more)", box.getLastItem().getText());
		host.play("key ENTER");
		assertEquals("A short one.", box.getLastItem().getText());
		// The next test's minimap is hidden.
		host.play("key NUMPAD_DOT");
		game.getSettings().disableMorePrompts();
	}

}
