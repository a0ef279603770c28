package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.GameSettings;
import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.ui2.BirthUI;
import org.zendedor.dweller.ui2.GameMenuUI;
import org.zendedor.dweller.ui2.LoadingScreen;
import org.zendedor.dweller.ui2.LoadingUI;
import org.zendedor.dweller.ui2.SelectLanguageUI;
import org.zendedor.dweller.util.Localiser;

/**
 * The first start, as a key user goes through it: loading screen, story, language selection,
 * title menu, new game. One method only: the language is asked for on the first start of the
 * game's statics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class StartTest {

	private final Host host = new Host();
	private final GameHandler game = GameHandler.getInstance();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/** Polls the active screen until it is of the given class (fades take up to 1.5 s). */
	private void await(final Class<?> screen) throws Exception {
		for (int i = 0; i < 80 && !screen.isInstance(game.getActiveView()); i++) {
			host.run(100);
		}
		assertTrue("screen " + game.getActiveView(), screen.isInstance(game.getActiveView()));
	}

	@Test
	public void firstStartLeadsFromLoadingThroughLanguageToNewGame() throws Exception {
		host.launch();
		// Loading screen: the data loads, then any key leads to the story.
		await(LoadingScreen.class);
		host.play("key ENTER");
		await(LoadingUI.class);
		assertTrue(EntityDataHandler.getTerrainCount() > 0);
		// Story: a tap on its picture cuts it short and the game starts with the language list.
		host.run(500);
		host.play("tap 160 235");
		await(SelectLanguageUI.class);
		// Language: the second row (Svenska) is stored as the default and its texts are used.
		host.play("key DPAD_DOWN");
		host.play("key ENTER");
		await(GameMenuUI.class);
		assertEquals("sv", game.getSettings().getValue("DEFAULTLANGUAGE"));
		GameSettings stored = new GameSettings(host.activity.getStorage());
		stored.load();
		assertEquals("sv", stored.getValue("DEFAULTLANGUAGE"));
		assertEquals("Nytt spel", Localiser.translate("MENU_NEWGAME"));
		// Title menu: Enter closes the welcome popup, then chooses its first row, New game.
		host.play("key ENTER");
		host.play("key ENTER");
		await(BirthUI.class);
		BirthUI birth = (BirthUI) game.getActiveView();
		for (int i = 0; i < EntityDataHandler.getTerrainCount(); i++) {
			assertSame(EntityDataHandler.getTerrain(i), birth.getItem(i).getTag());
		}
		// New game: Enter on the first hero class starts it with persistent levels on the map.
		host.play("key ENTER");
		for (int i = 0; i < 50 && game.getActiveView() != game.getMainView(); i++) {
			host.run(100);
		}
		assertSame(game.getMainView(), game.getActiveView());
		assertTrue(game.isGameRunning());
		assertSame(EntityDataHandler.getTerrain(0), (EntityData) game.getGame().getData());
		assertTrue(game.hasPerLevelSaves());
		assertEquals(1, game.getWorldMap().getDepth());
		assertSame(game.getGame(), game.getWorldMap().getCreature(game.getGame().getX(), game.getGame().getY()));
		assertTrue(game.getGame().getMessageHistory().size() > 0);
	}
}
