/*
 * Starts a game through Host, then picks New game from the map's menu, which must show a BirthUI
 * headed by the abandon question. Each test answers it one way. No must keep the very same Player
 * and return to the main view. Yes, then Enter, must give a new Player, placed on a depth 1 level.
 * Every wait runs at most 30 rounds of 100 ms on the active view.
 */
package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.ui2.BirthUI;
import org.zendedor.dweller.util.Localiser;

/** New game while a game runs: the title menu's New game asks to abandon it first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class NewGameTest {

	private final Host host = new Host();
	private final GameHandler game = GameHandler.getInstance();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/** Opens the map's menu (M) and chooses New game, which follows the running game's rows. */
	private void chooseNewGame() throws Exception {
		host.play("key M");
		// New game comes after three rows, or four when the hero has quests; with quests this
		// gives four Down presses from the top row.
		int rows = 3 + (game.getGame().hasQuests() ? 1 : 0);
		for (int i = 0; i < rows; i++) {
			host.play("key DPAD_DOWN");
		}
		host.play("key ENTER");
		for (int i = 0; i < 30 && !(game.getActiveView() instanceof BirthUI); i++) {
			host.run(100);
		}
		BirthUI birth = (BirthUI) game.getActiveView();
		// Compared through Localiser, so the check holds in whatever language is set.
		assertEquals(Localiser.translate("MENU_ABANDONGAMEQUESTION"), birth.getItem(0).getText());
	}

	@Test
	public void abandonPromptNoKeepsTheRunningGame() throws Exception {
		host.launch();
		host.newGame();
		Player hero = game.getGame();
		chooseNewGame();
		// (80,452) is the No answer; the Yes test taps (240,452).
		host.play("tap 80 452");
		for (int i = 0; i < 30 && game.getActiveView() != game.getMainView(); i++) {
			host.run(100);
		}
		assertSame(game.getMainView(), game.getActiveView());
		assertSame(hero, game.getGame());
		assertTrue(game.isGameRunning());
	}

	@Test
	public void abandonPromptYesStartsANewHeroOnTheFirstLevel() throws Exception {
		host.launch();
		host.newGame();
		Player old = game.getGame();
		chooseNewGame();
		host.play("tap 240 452");
		host.play("key ENTER");
		for (int i = 0; i < 30 && game.getActiveView() != game.getMainView(); i++) {
			host.run(100);
		}
		assertSame(game.getMainView(), game.getActiveView());
		assertNotSame(old, game.getGame());
		// The new hero's data must be the very object at getTerrain(0).
		assertSame(EntityDataHandler.getTerrain(0), game.getGame().getData());
		assertEquals(1, game.getWorldMap().getDepth());
		// The map cell at the hero's own position must hold it, so the hero was placed on the
		// level and not only created.
		assertSame(game.getGame(), game.getWorldMap().getCreature(game.getGame().getX(), game.getGame().getY()));
	}
}
