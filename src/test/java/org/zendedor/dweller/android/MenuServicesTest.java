/*
 * Drives the app through Host to the title menu, then taps fixed screen points or presses keys to
 * check the menu's jobs. Each test begins with toTitle. toTitle loops until the active screen is
 * the GameMenuUI with a MiniMenu modal, or the map, answering each screen it meets on the way.
 * modal reads the private currentModal field of the active GameUI by reflection, which lets a test
 * tell the bare title menu from a screen opened over it. The GameHandler is shared by every launch
 * in the JVM, so the waits check the active view rather than assume a fresh start.
 */
package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui.menu.MiniMenu;
import org.zendedor.dweller.ui2.GameMenuUI;
import org.zendedor.dweller.ui2.GameUI;
import org.zendedor.dweller.ui2.LoadingScreen;
import org.zendedor.dweller.ui2.MapUI;
import org.zendedor.dweller.ui2.SelectLanguageUI;
import org.zendedor.dweller.ui2.TextUI;
import org.zendedor.dweller.util.Localiser;

/** Title-menu jobs: about, donate, settings kept after a restart, language, quit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class MenuServicesTest {

	private final Host host = new Host();

	@After
	public void tearDown() throws Exception {
		// Skips close when the activity was never launched or is already finishing, as after the
		// quit test's tap.
		if (host.activity != null && !host.activity.isFinishing()) {
			host.close();
		}
	}

	/** The active screen's modal (popup or menu), or null. */
	static Object modal() throws Exception {
		Field field = GameUI.class.getDeclaredField("currentModal");
		field.setAccessible(true);
		// Null when the active screen shows no modal, so the instanceof checks on it are then
		// simply false.
		return field.get(GameHandler.getInstance().getActiveView());
	}

	/** Starts the app and plays a user's way to the title menu (intro, language, popups). */
	static void toTitle(final Host host) throws Exception {
		host.inputDelay = 250;
		host.launch();
		GameHandler game = GameHandler.getInstance();
		// The game's statics outlive an earlier launch: wait for this start's loading screen.
		for (int i = 0; i < 50 && !(game.getActiveView() instanceof LoadingScreen); i++) {
			host.run(100);
		}
		// A game an earlier launch in this JVM left running is resumed on the map.
		for (int i = 0; i < 60 && !(game.getActiveView() instanceof GameMenuUI && modal() instanceof MiniMenu)
				&& !(game.getActiveView() instanceof MapUI); i++) {
			if (game.getActiveView() instanceof SelectLanguageUI) {
				host.play("tap 40 62");
			} else if (game.getActiveView() instanceof GameMenuUI) {
				host.play("tap 160 240");
			} else {
				host.play("key ENTER");
			}
		}
		assertTrue(modal() instanceof MiniMenu || game.getActiveView() instanceof MapUI);
	}

	/** A tap whose started intents are left for the test (play() prints and takes them). */
	static void tap(final Host host, final float x, final float y) throws Exception {
		// Both events share one downTime so they form one gesture. There are 150 ms between down
		// and up, then 300 ms for the screen to react.
		long downTime = SystemClock.uptimeMillis();
		host.touch(downTime, MotionEvent.ACTION_DOWN, x, y);
		host.run(150);
		host.touch(downTime, MotionEvent.ACTION_UP, x, y);
		host.run(300);
	}

	@Test
	public void aboutShowsTheVersionAndDonateOpensTheBrowser() throws Exception {
		toTitle(host);
		host.play("tap 160 258");
		TextUI about = (TextUI) GameHandler.getInstance().getActiveView();
		// The About screen's first row is the app name followed by the version the activity
		// reports.
		assertEquals("Dweller " + host.activity.getVersion(), about.getItem(0).getText());
		host.play("tap 298 16");
		// Uses the raw tap so the browser intent stays queued for getNextStartedActivity below.
		tap(host, 160, 210);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith("http://www.paypal.com/"));
	}

	@Test
	public void settingsAndLanguageAreKeptAfterARestart() throws Exception {
		toTitle(host);
		// (160,162) opens Settings, whose rows are tapped by y, 40 apart from 62: Language 62, Map
		// zoom 102, Hide help 142, Music off 182.
		host.play("tap 160 162");
		// Rows: Language, Map zoom, Hide help popups, Music off, Sound off, ...
		host.play("tap 80 142");
		host.play("tap 80 182");
		// One tap on Map zoom turns TILEZOOM to "2", as asserted below.
		host.play("tap 80 102");
		GameHandler game = GameHandler.getInstance();
		assertFalse(game.getSettings().isShowHelp());
		assertFalse(game.getSettings().isMusicOn());
		assertEquals("2", game.getSettings().getValue("TILEZOOM"));
		// Language: Svenska; the texts change at once.
		host.play("tap 80 62");
		host.play("tap 40 102");
		assertEquals("Avsluta", Localiser.translate("MENU_QUITGAME"));
		// The close and second toTitle give a new launch, so the asserts after it check what the
		// settings kept over the restart.
		host.close();
		toTitle(host);
		game = GameHandler.getInstance();
		assertFalse(game.getSettings().isShowHelp());
		assertFalse(game.getSettings().isMusicOn());
		assertEquals("2", game.getSettings().getValue("TILEZOOM"));
		assertEquals("Avsluta", Localiser.translate("MENU_QUITGAME"));
		host.play("tap 160 162");
		host.play("tap 80 62");
		// The row at y 62 of the language list gives English again, as the "Quit" assert shows.
		host.play("tap 40 62");
		assertEquals("Quit", Localiser.translate("MENU_QUITGAME"));
	}

	@Test
	public void backGoesFromAboutSettingsAndHeroChoiceToTheTitleMenu() throws Exception {
		toTitle(host);
		GameHandler game = GameHandler.getInstance();
		// Each y opens one screen from the title menu: About at 258, Settings at 162 and, by the
		// test's name, the hero choice at 100.
		for (String y : new String[] { "258", "162", "100" }) {
			host.play("tap 160 " + y);
			assertFalse(modal() instanceof MiniMenu);
			host.play("key BACK");
			// BACK must bring back both the title screen and its MiniMenu, not just leave the
			// other screen.
			assertTrue(game.getActiveView() instanceof GameMenuUI && modal() instanceof MiniMenu);
		}
	}

	@Test
	public void afterAToggleByKeysDownMovesToTheNextRow() throws Exception {
		toTitle(host);
		host.play("tap 160 162");
		org.zendedor.dweller.ui2.ListMenu settings = (org.zendedor.dweller.ui2.ListMenu) GameHandler.getInstance().getActiveView();
		// There is no cap on the presses, so the settings list must hold a row starting with "Tap
		// to move:".
		while (!settings.getSelectedText().startsWith("Tap to move:")) {
			host.play("key DPAD_DOWN");
		}
		int row = settings.getSelectedIndex();
		// Enter toggles the row, and the Down that follows must move exactly one row on.
		host.play("key ENTER DPAD_DOWN");
		assertEquals(row + 1, settings.getSelectedIndex());
	}

	@Test
	public void quitFinishesTheApp() throws Exception {
		toTitle(host);
		host.play("tap 160 306");
		assertTrue(host.activity.isFinishing());
	}
}
