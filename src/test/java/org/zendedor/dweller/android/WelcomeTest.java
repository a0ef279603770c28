package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendarix.ui.component.list.List;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui.dialog.ModalListBox;
import org.zendedor.dweller.ui.dialog.Popup;
import org.zendedor.dweller.ui.menu.MiniMenu;
import org.zendedor.dweller.ui2.GameMenuUI;
import org.zendedor.dweller.ui2.GameUI;
import org.zendedor.dweller.util.Localiser;

/** A later start of the same version: the title menu welcomes with its popups first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class WelcomeTest {

	private final Host host = new Host();
	private final GameHandler game = GameHandler.getInstance();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/** The modal the title screen shows, and the text of its first row. */
	private Object modal() throws Exception {
		Field field = GameUI.class.getDeclaredField("currentModal");
		field.setAccessible(true);
		return field.get(game.getActiveView());
	}

	private String firstRow() throws Exception {
		Field field = ModalListBox.class.getDeclaredField("list");
		field.setAccessible(true);
		return ((List) field.get(modal())).getItemAt(0).getText();
	}

	@Test
	public void laterStartShowsWelcomeAndHelpPopupsThenTheTitleMenu() throws Exception {
		// The version file an earlier start of this version wrote.
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "version").toPath(),
				new byte[] { 1, 20, 0 });
		host.launch();
		for (int i = 0; i < 100 && !(game.getActiveView() instanceof GameMenuUI); i++) {
			host.play("key ENTER");
		}
		assertTrue(modal() instanceof Popup);
		assertEquals(Localiser.format("POPUP_WELCOMEVERSION", "1.20"), firstRow());
		host.play("key ENTER");
		assertEquals(Localiser.translate("POPUP_WELCOMEHELPTOUCH"), firstRow());
		host.play("key ENTER");
		assertTrue(modal() instanceof MiniMenu);
		// With no game running it opens on New game: no inventory, equipment or history rows.
		assertEquals(Localiser.translate("MENU_NEWGAME"), firstRow());
	}
}
