/*
 * Acts as the single hub that starts the game, holds the running game's state, saves and loads it,
 * and switches screens. The platform layer must call setApplication before init. init then checks
 * the stored version, loads settings, language and data files, builds the shared Level and
 * screens, and resumes a saved game if one exists. A player action reaches handlePlayerActed,
 * which locks the Root and moves targetTurn ahead of gameTurn; fastForward or skipToTarget then
 * call advanceTurns until both match, and that unlocks input. Screen changes go through
 * ViewManager, but only while no error window is waiting to be shown, and the last 200 log lines
 * are kept for error windows and bug reports.
 */
package org.zendedor.dweller.action;

import com.zendarix.Direction;
import com.zendarix.Observable;
import com.zendarix.Point;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.input.ZendarixInputHandler;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.LogTarget;
import com.zendarix.logger.Logger;
import com.zendarix.sound.MusicPlayer;
import com.zendarix.sound.SoundManager;
import com.zendarix.text.Lexer;
import com.zendarix.ui.component.Root;
import com.zendarix.ui.component.UIComponent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.ai.AiBase;
import org.zendedor.dweller.ai.PlayerBot;
import org.zendedor.dweller.quests.Quest;
import org.zendedor.dweller.quests.QuestHandler;
import org.zendedor.dweller.entity.EntityFactory;
import org.zendedor.dweller.entity.MapPieceHandler;
import org.zendedor.dweller.entity.NameGenerator;
import org.zendedor.dweller.entity.WorldFactory;
import org.zendedor.dweller.ui.DwellerApplication;
import org.zendedor.dweller.ui.GameCanvas;
import org.zendedor.dweller.ui.MessageListener;
import org.zendedor.dweller.ui.ResourceStore;
import org.zendedor.dweller.ui2.BirthUI;
import org.zendedor.dweller.ui2.CharacterUI;
import org.zendedor.dweller.ui2.DebugMenu;
import org.zendedor.dweller.ui2.EntityInfoUI;
import org.zendedor.dweller.ui2.EquipmentListUI;
import org.zendedor.dweller.ui2.EquipmentUI;
import org.zendedor.dweller.ui2.GainLevelMenuUI;
import org.zendedor.dweller.ui2.GameMenuUI;
import org.zendedor.dweller.ui2.GameOverUI;
import org.zendedor.dweller.ui2.GameUI;
import org.zendedor.dweller.ui2.InventoryCategoryUI;
import org.zendedor.dweller.ui2.InventoryGridUI;
import org.zendedor.dweller.ui2.InventoryMenu;
import org.zendedor.dweller.ui2.ItemMenu;
import org.zendedor.dweller.ui2.KillTrackerMenu;
import org.zendedor.dweller.ui2.ListMenu;
import org.zendedor.dweller.ui2.MapUI;
import org.zendedor.dweller.ui2.MenuUI;
import org.zendedor.dweller.ui2.QuestDetailsUI;
import org.zendedor.dweller.ui2.QuestListUI;
import org.zendedor.dweller.ui2.SelectLanguageUI;
import org.zendedor.dweller.ui2.SettingsUI;
import org.zendedor.dweller.ui2.TextUI;
import org.zendedor.dweller.animation.AnimationGroup;
import org.zendedor.dweller.animation.FadeInOutAnimation;
import org.zendedor.dweller.animation.SwitchViewAnimation;
import org.zendedor.dweller.view.DwellerScreen;
import org.zendedor.dweller.view.ViewManager;
import org.zendedor.dweller.ui.inventory.InventoryListItem;
import org.zendedor.dweller.ui.menu.MiniMenu;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.util.Rng;
import org.zendedor.dweller.util.StringUtils;

import org.zendedor.dweller.data.CellDataHandler;
import org.zendedor.dweller.data.EffectDataHandler;
import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.data.QuestDataHandler;
import org.zendedor.dweller.data.ThemeHandler;
import org.zendedor.dweller.data.WorldData;
import org.zendedor.dweller.data.WorldDataHandler;

/**
 * A single object receives settings changes (Observer), raw key and pointer input (InputListener)
 * and every log message (LogTarget), so these flows all meet here.
 */
public final class GameHandler implements Observable.Observer, ZendarixInputHandler.InputListener, LogTarget {
    private static LogInstance logger = Logger.createLogger("GameHandler");
    /**
     * Observers get the turn count of each player action, pushed from handlePlayerActed as an
     * Integer, including zero.
     */
    public final Observable observable = new Observable();

    private Root root;
    /**
     * Created once in init and reused across games; showMap, showItemEffect and showGameMenu push
     * this same instance.
     */
    private MapUI mainView;
    private ViewManager viewStack;

    /**
     * Built in init; showTitle() repopulates it before each push.
     */
    private DebugMenu startScreen;
    /**
     * Set by createLogWindow and cleared by handlePlayerActed. While it is the pending screen,
     * pushComponent, pushOverlay and popView do nothing, so the error window cannot be replaced
     * before it is committed.
     */
    private MenuUI errorDialog;
    
    private ResourceStore storage;
    private GameSettings settings;
    
    private DwellerApplication application;
    
    /**
     * One Level object for the whole session; changeWorld, load and WorldFactory.createMap refill
     * it rather than replacing it.
     */
    private Level worldMap = null;
    /**
     * The player; stays null until newGame runs or a save loads, and many show methods check
     * isGameRunning before touching it.
     */
    private Player currentGame = null;
    /**
     * Makes showGameOver run once per game; newGame and loading a save reset it.
     */
    private boolean gameOver = false;
    /**
     * The player's creature id; after a load, init finds the player in the restored level with
     * getCreatureById.
     */
    private int gameId = -1;
    /**
     * The turn the world has reached so far; advanceTurns moves it forward toward targetTurn.
     */
    private long gameTurn = 0;
    /**
     * The turn the world must reach after the last action. For example, handlePlayerActed(3) at
     * gameTurn 10 sets this to 13, and isPlaying stays false until advanceTurns brings gameTurn to
     * 13.
     */
    private long targetTurn = 0;
    
    /**
     * Chooses how maps are stored: one shared "map" entry, or one entry per world named "map" plus
     * the world name.
     */
    private boolean perLevelSaves = false;
    
    /**
     * Passed to WorldFactory.createMap. It is set from the clock in newGame and written to and
     * read from the save, so a world that is regenerated after a failed load uses the same seed.
     */
    private long seed;
    /**
     * Result of the version check in init; handed to each GameMenuUI.
     */
    private boolean versionOk;
    /**
     * Both versions are cached as three bytes after the first read.
     */
    private byte[] storedVersion;
    private byte[] currentVersion;

    /**
     * Every log message lands here through handleLogEvent, which caps the list at 200; saveLog and
     * createLogWindow read it.
     */
    private Vector logLines = new Vector();
    /**
     * Set only at the very end of init. A second init call just re-prompts, and loadLanguage
     * refreshes screen labels only once this is true.
     */
    private boolean initialized = false;
    /**
     * While true, advanceTurns takes a PlayerBot step whenever the world is caught up; any key
     * press or pointer press clears it.
     */
    private boolean autoPlaying = false;

    public final MapUI getMainView() {
        return this.mainView;
    }

    /**
     * Casts the top screen, so callers expect the current screen to be a GameUI.
     */
    public final GameUI getActiveView() {
        return (GameUI) this.viewStack.getCurrent();
    }

    public final Root getRoot() {
        return this.root;
    }

    /**
     * Private so that only the holder class builds the instance. It seeds Rng from the clock and
     * creates the Root that every screen hangs from.
     */
    private GameHandler() {
        root = null;
        logger.debug("GameHandler()");
        // Registered this early so that even construction-time logging is captured. At that point
        // application is still null, which is why handleLogEvent checks it.
        Logger.addLogTarget(this);
        
        Rng.seed(System.currentTimeMillis());
        this.root = new Root();
        this.root.setColor(0xFF000000);

        // ViewManager draws its screens inside this Root; the static UIComponent.root below lets
        // components reach the same Root without a reference.
        viewStack = new ViewManager(this.root);
        UIComponent.root = this.root;
    }

    /**
     * Holder idiom: the JVM creates the instance once, when this class is first initialised, which
     * happens on the first getInstance call.
     */
    static final class InstanceHolder {
        public static final GameHandler instance = new GameHandler();
    }

    public static final GameHandler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Parses the application's dotted version into three bytes and caches them. For example, "1.4"
     * gives {1,4,0}, because missing parts become 0, and a null version leaves {0,0,0}.
     * Byte.parseByte throws NumberFormatException for a part that is not a number or is above 127.
     */
    private byte[] getAppVersion() {
        if (currentVersion != null) {
            return this.currentVersion;
        }
        this.currentVersion = new byte[3];
        String version = this.application.getVersion();
        if (version == null)
            return this.currentVersion;
        Lexer lexer = new Lexer(version, ".");
        this.currentVersion[0] = Byte.parseByte(lexer.nextToken());
        this.currentVersion[1] = lexer.hasNext() ? Byte.parseByte(lexer.nextToken()) : 0;
        this.currentVersion[2] = lexer.hasNext() ? Byte.parseByte(lexer.nextToken()) : 0;
        return this.currentVersion;
    }

    /**
     * Reads the three version bytes saved by the last init. The array starts zeroed, so a missing,
     * short or unreadable "version" entry gives zeros.
     */
    private byte[] getStoredVersion() {
        if (this.storedVersion != null) {
            return this.storedVersion;
        }
        this.storedVersion = new byte[3];
        if (this.storage.exists("version")) {
            try {
                DataInputStream versionData = this.storage.open("version");
                try {
                    versionData.read(this.storedVersion);
                } finally {
                    versionData.close();
                }
            } catch (Exception ignored) {
            }
        }
        return this.storedVersion;
    }

    /**
     * Writes the current turn followed by the level's own data. loadMap reads the same two parts
     * in the same order and uses the saved turn to work out how long the map sat idle.
     */
    private void saveMap() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            output.writeLong(this.gameTurn);
            this.worldMap.save(output);
            // The key depends on perLevelSaves, and isMapSaved and loadMap build keys the same
            // way, so all three must stay in step.
            if (this.perLevelSaves) {
                this.storage.write(new StringBuffer("map").append(this.worldMap.getWorld().getName()).toString(), buffer);
            } else {
                this.storage.write("map", buffer);
            }
            output.close();
        } catch (Exception e) {
            // A failure does not stop the caller; it shows the log window through handleError.
            handleError("Unable to save map", e);
        }
    }

    /**
     * Joins the buffered log lines with newlines and stores them as one UTF string under "log".
     * writeUTF rejects text whose encoded form is over 65535 bytes, and that failure, like any
     * other, is only logged.
     */
    private final void saveLog() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);
        int logCount = this.logLines.size();
        StringBuffer log = new StringBuffer();
        for (int i = 0; i < logCount; i++) {
            log.append((String) this.logLines.elementAt(i));
            log.append('\n');
        }
        try {
            output.writeUTF(log.toString());
            this.storage.write("log", buffer);
            output.close();
        } catch (Exception e) {
            logger.error(new StringBuffer().append("saveLog() unable to save log ").append(e.getMessage()).toString());
        }
    }

    /**
     * Builds a plain-text sheet: level and XP range, stats, gold, equipped items, unequipped
     * inventory, kills and accepted quests, each section headed by a translated title. Callers
     * check that currentGame is non-null first.
     */
    private final String buildCharacterSheet() {
        StringBuffer saveInfo = new StringBuffer();
        
        int playerLevel = this.currentGame.getExperienceLevel();
        // Shows the XP range of the current level as two values, the minimum for this level and
        // the minimum for the next, e.g. level 3 prints getLevelMinXp(3)/getLevelMinXp(4).
        saveInfo.append(new StringBuffer().append(Localiser.translate("LEVEL")).append(" ").append(playerLevel).append(" ").append(this.currentGame.getName()).append(" (").append(Player.getLevelMinXp(playerLevel)).append("/").append(Player.getLevelMinXp(playerLevel + 1)).append("xp)\n").toString());
        saveInfo.append(new StringBuffer().append(Localiser.translate("ATTACK")).append(": ").append(this.currentGame.getAttack().getValue()).append("\n").toString());
        saveInfo.append(new StringBuffer().append(Localiser.translate("DEFENSE")).append(": ").append(this.currentGame.getDefense().getValue()).append("\n").toString());
        saveInfo.append(new StringBuffer().append(Localiser.translate("MAGIC")).append(": ").append(this.currentGame.getMagic().getValue()).append("\n").toString());
        saveInfo.append(new StringBuffer().append(Localiser.translate("SPEED")).append(": ").append(this.currentGame.getSpeed().getValue()).append("\n").toString());
        saveInfo.append(new StringBuffer().append(Localiser.translate("MANA")).append(": ").append(currentGame.getEnergy().getValue()).append("\n").toString());
        saveInfo.append(new StringBuffer().append(Localiser.translate("HITPOINTS")).append(": ").append(this.currentGame.getHealth().getValue()).append("\n\n").toString());
        saveInfo.append(new StringBuffer().append(Localiser.translate("GOLD")).append(": ").append(this.currentGame.getGold()).append("\n").toString());
        
        saveInfo.append(new StringBuffer().append("\n").append(Localiser.translate("MENU_EQUIPMENT").toUpperCase()).append("\n").toString());
        Enumeration equipmentEnum = this.currentGame.getEquipment().elements();
        while (equipmentEnum.hasMoreElements()) {
            Item item = (Item) equipmentEnum.nextElement();
            if (item.isEquipped()) {
                saveInfo.append(new StringBuffer().append(item.getDisplayName(false)).append(" ").append(item.getDetails()).append("\n").toString());
            }
        }
        
        saveInfo.append(new StringBuffer().append("\n").append(Localiser.translate("MENU_INVENTORY").toUpperCase()).append("\n").toString());
        Enumeration inventoryEnum = this.currentGame.getInventory().elements();
        while (inventoryEnum.hasMoreElements()) {
            Item item = (Item) inventoryEnum.nextElement();
            // Inventory entries that are equipped are skipped, so an item that also appears in the
            // equipment section is not listed twice.
            if (!item.isEquipped()) {
                saveInfo.append(new StringBuffer().append(InventoryListItem.describe(item, this.currentGame, null)).append("\n").toString());
            }
        }

        saveInfo.append(new StringBuffer().append("\n").append(Localiser.translate("TITLE_KILLTRACKER").toUpperCase()).append("\n").toString());
        KillLog abilities = this.currentGame.getKillLog();
        abilities.appendTo(saveInfo);
        // appendTo writes the kill entries, and a "none" line is added only when the count is
        // zero.
        if (abilities.getCount() == 0) {
            saveInfo.append(new StringBuffer().append(Localiser.translate("TEXT_NONE")).append("\n").toString());
        }

        saveInfo.append(new StringBuffer().append("\n").append(Localiser.translate("MENU_QUESTS").toUpperCase()).append("\n").toString());
        Enumeration acceptedQuests = this.currentGame.getAcceptedQuests();
        while (acceptedQuests.hasMoreElements()) {
            Quest q = (Quest) acceptedQuests.nextElement();
            // Descriptions are appended as they come, with no separator added here.
            saveInfo.append(q.getDescription());
        }
        // The "none" line depends on the quest point total, not on whether the enumeration above
        // was empty.
        if (this.currentGame.getQuestPoints() == 0) {
            saveInfo.append(new StringBuffer().append(Localiser.translate("TEXT_NONE")).append("\n").toString());
        }

        return saveInfo.toString();
    }

    /**
     * Deletes the main save, the shared map and any per-world maps. isMapSaved requires
     * perLevelSaves, so per-world entries are removed only when the current flag is true; newGame
     * calls this before it sets the new game's flag.
     */
    private void deleteSaves() {
        this.storage.delete("save");
        this.storage.delete("map");
        Enumeration worlds = WorldDataHandler.enumerateWorlds();
        while (worlds.hasMoreElements()) {
            WorldData worldData = (WorldData) worlds.nextElement();
            if (isMapSaved(worldData)) {
                this.storage.delete(new StringBuffer("map").append(worldData.getName()).toString());
            }
        }
    }

    /**
     * Called from tick. It commits a waiting screen change and then resets the input handler, so
     * the handler's state starts fresh with the new screen.
     */
    private final synchronized void clearPendingScreen() {
        if (this.viewStack.hasPending()) {
            this.viewStack.commitTransition();
            this.application.getInputHandler().reset();
        }
    }

    /**
     * True only when a game is running and the world has caught up to the last action's target
     * turn.
     */
    private boolean isPlaying() {
        return isGameRunning() && this.targetTurn == this.gameTurn;
    }

    private void stopAutoPlay() {
        logger.debug("stopAutoPlay()");
        this.autoPlaying = false;
        if (this.currentGame != null) {
            // Removing the attack handler takes the bot off the player; the stat changes made by
            // startAutoPlay stay in place.
            this.currentGame.setAttackHandler((AiBase) null);
        }
    }

    /**
     * Always false in shared-map mode, whatever is in storage.
     */
    private boolean isMapSaved(WorldData worldData) {
        return this.perLevelSaves && this.storage.exists(new StringBuffer("map").append(worldData.getName()).toString());
    }

    public static void resetStatics() {
    }

    /**
     * Does two jobs. With a positive count it moves the world forward; once gameTurn reaches
     * targetTurn it lets the player act, refreshes the current view and unlocks the Root that
     * handlePlayerActed locked. With zero or less, a caught-up game either takes a travel step or,
     * under autoplay, takes one bot action. Example: gameTurn 10 and targetTurn 250 need
     * fastForward calls of 100, 100 and 40 before the unlock.
     */
    private final void advanceTurns(long turns) {
        if (turns > 0) {
            if (turns >= 1) {
                this.gameTurn += turns;
                this.worldMap.advanceTime(this, this.gameTurn);
            }
            if (isPlaying()) {
                this.currentGame.advance(this, this.worldMap);
                ((GameUI) this.viewStack.getCurrent()).onStateChanged(this.currentGame);
                this.root.unlock();
            }
        } else if (isPlaying()) {
            // Travelling takes priority over autoplay, so a bot step never cuts into a travel.
            if (this.currentGame.isTravelling()) {
                this.currentGame.travel(this, this.worldMap);
            } else if (this.autoPlaying) {
                // A level-up screen on top is dropped back to the map so the bot can keep acting.
                if (this.viewStack.getCurrent() instanceof GainLevelMenuUI) {
                    showMap();
                }
                this.mainView.prepareAutoPlay();
                // An invalid map only logs and stops autoplay for later calls.
                if (!this.worldMap.isValid()) {
                    logger.error("autoPlay() MAP NOT VALID!");
                    stopAutoPlay();
                }
                // The bot's action result goes through the same path as a player action, so it
                // sets the next targetTurn and locks input until the world catches up.
                handlePlayerActed(this.currentGame.performAttack(this));
            }
        }
        // Checked after every call, whichever branch ran. showGameOver ignores repeat calls, so
        // the game-over sequence starts only once.
        if (this.currentGame != null && this.currentGame.isDead()) {
            this.root.unlock();
            showGameOver(Localiser.translate("GAME OVER"), Localiser.translate("YOU_DIED"));
        }
    }

    /**
     * Uses replaceScreen, so the overlay takes the current screen's place instead of stacking on
     * it. The same error-window gate as pushComponent applies.
     */
    private void pushOverlay(DwellerScreen overlay) {
        if (this.errorDialog == null || this.viewStack.getPending() != this.errorDialog) {
            this.viewStack.replaceScreen(overlay);
        }
    }

    /**
     * Restores a world's map, then runs WorldFactory.evolve over the turns that passed since it
     * was saved. Example: a map saved at turn 400 and loaded at turn 650 evolves by 250.
     */
    private void loadMap(WorldData worldData) {
        logger.debug(new StringBuffer().append("loadMap() ").append(worldData).toString());
        try {
            DataInputStream mapData;
            if (this.perLevelSaves) {
                mapData = this.storage.open(new StringBuffer("map").append(worldData.getName()).toString());
            } else {
                mapData = this.storage.open("map");
            }
            long savedTurn;
            try {
                savedTurn = mapData.readLong();
                this.worldMap.load(mapData);
            } finally {
                mapData.close();
            }
            WorldFactory.evolve(this.worldMap, this.gameTurn - savedTurn);
        } catch (Exception e) {
            handleError("Unable to load map", e);
            this.worldMap.changeWorld(worldData);
            WorldFactory.createMap(this.worldMap, this.seed);
            QuestHandler.moveToWorld(worldData);
        }
        logger.debug("loadMap() done");
    }

    /**
     * Same as showTitle(null): the inventory screen with no item callback.
     */
    public final void showDefaultMenu() {
        showTitle((ItemMenu.ItemAction) null);
    }

    /**
     * Touch screens get the item grid filtered to all categories; other devices get the category
     * list. Either way pushOverlay replaces the current screen.
     */
    public final void showInventory() {
        if (isGameRunning()) {
            if (this.application.getCanvas().isTouchEnabled()) {
                InventoryGridUI grid = new InventoryGridUI(this, this.currentGame, null);
                grid.setItemListener((ItemMenu.ItemAction) null);
                grid.filterByCategory("ITEMCATEGORY_ALL");
                pushOverlay(grid);
            } else {
                InventoryCategoryUI inventoryCategoryMenu = new InventoryCategoryUI(this, this.currentGame, null);
                inventoryCategoryMenu.setItemListener((ItemMenu.ItemAction) null);
                inventoryCategoryMenu.showItemCategories();
                pushOverlay(inventoryCategoryMenu);
            }
        }
    }

    public final void showHelpScreen() {
        pushComponent(new SettingsUI(this));
    }

    public final void showQuestLog() {
        pushComponent(new BirthUI(this));
    }

    /**
     * Pushes the shared main view; does nothing when no game is running.
     */
    public final void showMap() {
        if (isGameRunning()) {
            logger.debug("showMap()");
            pushComponent(this.mainView);
        }
    }

    public final long getGameTurn() {
        return this.gameTurn;
    }

    /**
     * True for a game with persistent levels, which keeps one stored map per world.
     */
    public final boolean hasPerLevelSaves() {
        return this.perLevelSaves;
    }

    /**
     * Moves at most 100 turns per call. Example: gameTurn 10 and targetTurn 50 advance by 40. When
     * the world is already caught up the count is zero, which makes advanceTurns take its travel
     * or autoplay branch instead.
     */
    public final synchronized void fastForward() {
        advanceTurns(Math.min(this.targetTurn - this.gameTurn, 100));
    }

    /**
     * Covers the whole gap in one advanceTurns call, with no 100-turn limit.
     */
    public final synchronized void skipToTarget() {
        advanceTurns(this.targetTurn - this.gameTurn);
    }

    /**
     * Needs a current player. It installs a PlayerBot as the attack handler and sets fixed vision
     * range, health, attack and defense values.
     */
    public final void startAutoPlay() {
        logger.debug("startAutoPlay()");
        this.autoPlaying = true;
        this.currentGame.setAttackHandler(new PlayerBot(this.currentGame));
        this.currentGame.setVisionRange(36);
        this.currentGame.getHealth().setValue(100);
        this.currentGame.getAttack().setValue(30);
        this.currentGame.getDefense().setValue(40);
    }

    /**
     * Returns "primary,secondary" key names, or just one name when both keys are named the same.
     * For example, keys named "2" and "8" give "2,8".
     */
    public final String formatRange(Command command) {
        String lowerRange = this.application.getKeyName(command.getPrimary());
        String upperRange = this.application.getKeyName(command.getSecondary());
        if (!lowerRange.equals(upperRange)) {
            return new StringBuffer().append(lowerRange).append(",").append(upperRange).toString();
        }
        return lowerRange;
    }

    /**
     * Pushes an item picker for a source and target creature and returns it so the caller can keep
     * a reference. On touch screens the header is used as the grid's category filter; otherwise it
     * becomes the list title.
     */
    public final MenuUI createTargetDialog(String header, Creature sourceCreature, Creature targetCreature, ItemMenu.ItemAction callback) {
        MenuUI targetDialog;
        if (this.application.getCanvas().isTouchEnabled()) {
            InventoryGridUI selector = new InventoryGridUI(this, sourceCreature, targetCreature);
            targetDialog = selector;
            selector.setItemListener(callback);
            selector.filterByCategory(header);
            pushComponent(selector);
        } else {
            InventoryMenu selector = new InventoryMenu(this, sourceCreature, targetCreature);
            targetDialog = selector;
            selector.setAction(callback);
            selector.showTitledItems(header);
            pushComponent(selector);
        }
        return targetDialog;
    }

    public final void showActionMenu(int soundResource) {
        if (isGameRunning()) {
            pushComponent(new QuestListUI(this, soundResource));
        }
    }

    /**
     * This method, render, input handling and turn advancing all lock this instance, so an
     * animation step never interleaves with drawing, input or a turn update.
     */
    public final synchronized void animate(long delta) {
        this.root.animateComponentAndChildren(delta);
    }

    /**
     * Clears with the current screen's mode, or with the Root's own colour when no screen is
     * shown, then redraws the whole component tree.
     */
    public final synchronized void render(ZendarixGraphics graphics) {
        DwellerScreen paintingScreen = this.viewStack.getCurrent();
        if (paintingScreen != null) {
            graphics.clearScreen(paintingScreen.getMode());
        } else {
            graphics.clearScreen(this.root.getColor());
        }
        this.root.redraw(graphics);
    }

    /**
     * Clears all strings, loads the English file, then the file for the chosen locale.
     */
    public final void loadLanguage(String locale) throws IOException {
        logger.error(new StringBuffer().append("loadLanguage() locale ").append(locale).toString());
        Localiser.clearStrings();
        Localiser.load(this.application.getFile("languages/en.bin"));
        Localiser.load(this.application.getFile(Localiser.getFileForCode(locale)));
        // Before init finishes, the screens and data that hold translated text do not exist yet,
        // so the refresh is skipped.
        if (this.initialized) {
            EffectDataHandler.resetEffects();
            EntityDataHandler.tickAll();
            Command.refreshTranslations();
            ((GameUI) this.viewStack.getCurrent()).refreshLabels();
            this.startScreen.refreshLabels();
            this.mainView.refreshLabels();
        }
    }

    /**
     * Runs once per game. It deletes every save first, so a dead character cannot be resumed, then
     * queues an animation on the main view: a fade, a switch to GameOverUI, and a final short
     * fade.
     */
    public final void showGameOver(String title, String text) {
        if (!this.gameOver) {
            this.gameOver = true;
            try {
                logger.debug("gameOver()");
                deleteSaves();
                this.mainView.prepareAutoPlay();
                AnimationGroup animationSequence = new AnimationGroup(true);
                animationSequence.add(new FadeInOutAnimation(this.mainView, 255, 0, (long) 2000));
                animationSequence.add(new SwitchViewAnimation(new GameOverUI(this), 100));
                animationSequence.add(new FadeInOutAnimation(this.mainView, 255, 255, (long) 1));
                this.mainView.addAnimation(animationSequence);
            } catch (Exception e) {
                handleError("Unable to show game over screen", e);
            }
        }
    }

    /**
     * Unlocks the Root first, so the user can work the error window even if the failure happened
     * mid-turn with input locked. Before a canvas exists the error is only logged.
     */
    public final void handleError(String title, Throwable error) {
        this.root.unlock();
        String errorText = error != null ? new StringBuffer().append(error.toString()).append("\n").append(this.application.getErrorText(error)).toString() : "";
        logger.error(new StringBuffer().append("handleError() ").append(title).append(" ").append(errorText).toString());
        if (this.application.getCanvas() != null) {
            if (this.autoPlaying) {
                // Autoplay stops so the bot does not keep acting behind the error window.
                stopAutoPlay();
            }
            // createLogWindow already pushes the window and marks it as the error window; the
            // message and exception are then added in front of the log entries.
            ListMenu errorWindow = createLogWindow("ERROR");
            if (title != null && title.length() > 0) {
                errorWindow.prependItem(new StringBuffer().append("MESSAGE:\n").append(title).toString());
            }
            if (error != null) {
                errorWindow.prependItem(new StringBuffer().append("EXCEPTION:\n").append(error.toString()).toString());
                error.printStackTrace();
            }
            errorWindow.showModal(MiniMenu.createSendMenu());
        }
    }

    /**
     * Plays only when music is switched on and the platform has a music player; volumeFade is
     * passed on.
     */
    public final void playMusic(String name, boolean volumeFade) {
        MusicPlayer musicPlayer = this.application.getMusicPlayer();
        if (this.settings.isMusicOn() && musicPlayer != null) {
            musicPlayer.play(name, volumeFade);
        }
    }

    /**
     * Must be called before init and before any screen is built: it publishes the canvas through
     * the static UIComponent.canvas and makes the Root resize to it.
     */
    public final void setApplication(DwellerApplication application) {
        this.application = application;
        UIComponent.canvas = application.getCanvas();
        this.root.canvasSizeChanged();
    }

    /**
     * Runs startup in a fixed order: storage, version check, settings, language, data files,
     * shared screens, key bindings, then the saved game if any. The listener gets progress text
     * along the way. An IOException from a data file leaves initialized false, so init can be run
     * again.
     */
    public final synchronized void init(MessageListener listener) throws IOException {
        logger.debug("init()");
        // A repeat call only repeats the "press any key" prompt.
        if (this.initialized) {
            listener.receiveMessage(Localiser.translate("INIT_PRESSANYKEY"));
            return;
        }
        this.initialized = false;
        
        this.storage = this.application.getStorage();

        byte[] currentVer = getAppVersion();
        byte[] savedVer = getStoredVersion();
        boolean verify = true;
        logger.debug(new StringBuffer().append("verifyVersion() ").append(currentVer).append(" ").append(savedVer).toString());
        // Stored data is kept when major and minor match, when the major matches with a stored
        // minor of 19 and a current minor of 20, or when the current version is 0.0.0. Example:
        // current 1.5.x against stored 1.4.x deletes everything.
        if (currentVer[0] != savedVer[0] || currentVer[1] != savedVer[1]) {
            if (currentVer[0] != savedVer[0] || currentVer[1] != 20 || savedVer[1] != 19) {
                boolean versionCheckBypass = currentVer[0] == 0 && currentVer[1] == 0 && currentVer[2] == 0;
                if (!versionCheckBypass) {
                    verify = false;
                }
            }
        }

        if (!verify) {
            logger.debug(new StringBuffer().append("verifyVersion() not ok. storage = ").append(this.storage).toString());
            String[] files = this.storage.list();
            if (files != null) {
                // Wipes every stored file, including settings and commands, because those are
                // loaded only after this step.
                for (int i = 0; i < files.length; i++) {
                    this.storage.delete(files[i]);
                }
            }
        }
        this.versionOk = verify;
        
        listener.receiveMessage("..");
        
        // Settings are created once. This handler observes them, so later changes arrive in
        // update.
        if (this.settings == null) {
            this.settings = new GameSettings(this.storage);
            GameSettings.observable.addObserver(this);
            this.settings.load();
        }
        listener.receiveMessage("...");

        // A language saved under DEFAULTLANGUAGE overrides the platform's preferred locale.
        String languageCode = this.application.getPreferredLocale();
        if (this.settings.hasKey("DEFAULTLANGUAGE")) {
            languageCode = this.settings.getValue("DEFAULTLANGUAGE");
        }
        loadLanguage(languageCode);
        
        listener.receiveMessage(Localiser.translate("INIT_LOADING_EFFECTS"));
        EffectDataHandler.load(this.application.getFile("effects.bin"));

        listener.receiveMessage(Localiser.translate("INIT_LOADING_MONSTERS"));
        logger.debug(new StringBuffer().append("loadEntities() ").append(this).toString());
        EntityDataHandler.load(this.application.getFile("monsters.bin"), this.application.getFile("items.bin"), this.application.getFile("players.bin"));

        listener.receiveMessage(Localiser.translate("INIT_LOADING_QUESTS"));
        QuestDataHandler.load(this.application.getFile("quests.bin"));
        
        listener.receiveMessage(Localiser.translate("INIT_LOADING_NAMES"));
        NameGenerator.loadNameData(this.application.getFile("names.bin"));

        listener.receiveMessage(Localiser.translate("INIT_LOADING_WORLD"));
        CellDataHandler.load(this.application.getFile("cells.bin"));
        ThemeHandler.load(this.application.getFile("themes.bin"));
        WorldDataHandler.load(this.application.getFile("world.bin"));
        MapPieceHandler.initialize(this.application);

        listener.receiveMessage(Localiser.translate("INIT_LOADING_INITIALIZINGUI"));
        this.worldMap = new Level();
        this.startScreen = new DebugMenu(this);
        this.mainView = new MapUI(this);
        
        listener.receiveMessage(Localiser.translate("INIT_LOADING_KEYBINDINGS"));
        this.application.initKeyBindings();

        Command.load(this.storage);

        // The fields are read in exactly the order saveGame writes them: boolean, long, long, int,
        // long, UTF world name, then entity data. Changing one side without the other breaks every
        // existing save.
        if (this.storage.exists("save")) {
            listener.receiveMessage(Localiser.translate("INIT_LOADING_GAME"));
            try {
                logger.debug("loadGame()");
                DataInputStream saveData = this.storage.open("save");
                if (saveData != null) {
                    // Clears any autoplay handler before the loaded game takes over.
                    stopAutoPlay();
                    this.gameOver = false;
                    WorldData worldData;
                    try {
                        this.perLevelSaves = saveData.readBoolean();
                        this.gameTurn = saveData.readLong();
                        this.targetTurn = saveData.readLong();
                        this.gameId = saveData.readInt();
                        this.seed = saveData.readLong();
                        worldData = WorldDataHandler.findWorld(saveData.readUTF());
                        EntityFactory.load(saveData);
                    } finally {
                        saveData.close();
                    }
                    // The map is loaded after the save stream is closed, using the world found by
                    // its stored name, and gameTurn is already restored so loadMap can work out
                    // the idle turns.
                    loadMap(worldData);
                    // The player is not stored on its own; it is found in the restored level by
                    // the saved id.
                    this.currentGame = (Player) this.worldMap.getCreatureById(this.gameId);
                    this.currentGame.addMessage(Localiser.translate("GAME_LOADED"));
                    this.worldMap.addPlayer(this.currentGame);
                    playMusic(this.worldMap.getTheme().music, true);
                    System.gc();
                    logger.debug("loadGame() DONE");
                }
            } catch (Exception e) {
                logger.error(
                        new StringBuffer().append("init() unable to load game ").append(e.getMessage()).toString());
                // After a failed load, all saves are deleted so the next start does not try them
                // again.
                deleteSaves();
            }
            // Sanity check that scripted quest goals refer to the loaded entity data
            if (this.currentGame != null) {
                Enumeration questEnum = this.currentGame.getQuestEnumeration();
                while (questEnum.hasMoreElements()) {
                    Quest quest = (Quest) questEnum.nextElement();
                    if (quest.isScripted()) {
                        EntityData entityData = quest.getGoal();
                        if (entityData != EntityDataHandler.findEntity(entityData.id)) {
                            logger.error("Inconsistency!");
                        }
                    }
                }
            }
        }

        // The current version is written on every start, so the next start compares against this
        // build. A write failure is ignored.
        currentVer = getAppVersion();
        try {
            ByteArrayOutputStream versionBuffer = new ByteArrayOutputStream();
            FilterOutputStream versionData = new DataOutputStream(versionBuffer);
            versionData.write(currentVer);
            versionData.close();
            this.storage.write("version", versionBuffer);
        } catch (Exception e) {
        }

        // Picks one random tip from the pipe-separated translated list to show with the prompt.
        String[] tipOfTheDay = StringUtils.split(Localiser.translate("INIT_TOTD"), '|');
        listener.receiveMessage(new StringBuffer().append(Rng.randomString(tipOfTheDay)).append("\n").append(Localiser.translate("INIT_PRESSANYKEY")).toString());
        // Set last, after everything above has succeeded.
        this.initialized = true;
        logger.debug("init() DONE");
    }

    /**
     * Opens the inventory view for a source and target creature pair, as a grid on touch screens
     * and a category list otherwise.
     */
    public final void showPointPair(Creature sourceCreature, Creature targetCreature) {
        if (isGameRunning()) {
            if (this.application.getCanvas().isTouchEnabled()) {
                InventoryGridUI grid = new InventoryGridUI(this, sourceCreature, targetCreature);
                grid.filterByCategory("ITEMCATEGORY_ALL");
                pushComponent(grid);
            } else {
                InventoryCategoryUI inventoryCategoryMenu = new InventoryCategoryUI(this, sourceCreature, targetCreature);
                inventoryCategoryMenu.showItemCategories();
                pushComponent(inventoryCategoryMenu);
            }
        }
    }

    public final void showTarget(Quest quest) {
        if (isGameRunning()) {
            pushComponent(new QuestDetailsUI(this, quest));
        }
    }

    /**
     * Anything that is neither the player nor a creature is cast to Item and shown beside the
     * player's item in the same slot, so this branch needs a current player.
     */
    public final void queueTarget(Entity target) {
        if (target != null) {
            if (target.isPlayer()) {
                pushComponent(new EntityInfoUI(this, (Player) target));
            } else if (target.isCreature()) {
                pushComponent(new EntityInfoUI(this, (Creature) target));
            } else {
                Item equippedItem = this.currentGame.getEquipment().getBySlotType(((Item) target).getSlot());
                pushComponent(new EntityInfoUI(this, (Item) target, equippedItem, this.currentGame));
            }
        }
    }

    /**
     * Switches the shared map view into targeting mode for the item at the given position before
     * pushing it.
     */
    public final void showItemEffect(Item item, GridPoint position) {
        if (isGameRunning()) {
            this.mainView.switchToTargetingMode(item, position);
            pushComponent(this.mainView);
        }
    }

    /**
     * Locks the Root for the whole setup and unlocks it at the end. It clears old saves and
     * entities, regenerates the root world from a fresh clock-based seed, places the player and
     * starts quests.
     */
    public final synchronized void newGame(Player newPlayer, boolean perLevelSaves) {
        logger.debug(new StringBuffer().append("newGame() ").append(newPlayer).toString());
        this.root.lock();
        
        this.currentGame = newPlayer;
        System.gc();
        
        try {
            // Runs before perLevelSaves is set below, so it uses the previous game's flag to
            // decide whether per-world maps are deleted.
            deleteSaves();
        } catch (Exception e) {
            logger.debug("newGame() unable to delete game");
            e.printStackTrace();
        }
        EntityFactory.clear();
        this.mainView.resetView();
        
        this.gameOver = false;
        logger.debug(new StringBuffer().append("newGame() seed = ").append(this.seed).toString());
        WorldData rootZone = WorldDataHandler.findRoot();
        this.worldMap.changeWorld(rootZone);
        stopAutoPlay();
        this.perLevelSaves = perLevelSaves;
        // The turn counters start equal, so the new game is playing at once.
        this.gameTurn = 1;
        this.targetTurn = this.gameTurn;
        this.seed = System.currentTimeMillis();
        this.gameId = newPlayer.getId();
        WorldFactory.createMap(this.worldMap, this.seed);
        
        // Looks for a free cell using fixed region arguments; if none is found, the player starts
        // at stairs point 0.
        GridPoint position = this.worldMap.findFreeCell(14, 14, 20, 20);
        if (position == null) {
            position = this.worldMap.getStairsPoint(0);
        }
        newPlayer.setPosition(position);
        this.worldMap.addCreature(newPlayer);

        // The root world is passed as both old and new world, since there is no previous level.
        newPlayer.onLevelChanged(rootZone, rootZone);
        this.worldMap.addPlayer(newPlayer);
        newPlayer.enterLevel(this.worldMap);

        showMap();
        QuestHandler.startNewGame();
        QuestHandler.startNewMap();
        playMusic(this.worldMap.getTheme().music, true);
        System.gc();
        this.root.unlock();
    }

    /**
     * Ignored while the error window is the pending screen, so the error cannot be hidden before
     * it is shown.
     */
    public final void pushComponent(DwellerScreen screen) {
        if (this.errorDialog == null || this.viewStack.getPending() != this.errorDialog) {
            this.viewStack.pushScreen(screen);
        }
    }

    /**
     * Same choice of screens as showInventory, but it pushes onto the stack instead of replacing,
     * and it passes the callback on as the item listener.
     */
    public final void showTitle(ItemMenu.ItemAction callback) {
        if (isGameRunning()) {
            if (this.application.getCanvas().isTouchEnabled()) {
                InventoryGridUI grid = new InventoryGridUI(this, this.currentGame, null);
                grid.setItemListener(callback);
                grid.filterByCategory("ITEMCATEGORY_ALL");
                pushComponent(grid);
            } else {
                InventoryCategoryUI inventoryCategoryMenu = new InventoryCategoryUI(this, this.currentGame, null);
                inventoryCategoryMenu.setItemListener(callback);
                inventoryCategoryMenu.showItemCategories();
                pushComponent(inventoryCategoryMenu);
            }
        }
    }

    /**
     * Moves the player to another world. It stores the old map when per-world saves are on, loads
     * or generates the new one, picks a start cell based on where the player came from, then saves
     * the whole game.
     */
    public final void moveToLevel(WorldData destinationWorld, boolean newGame) {
        WorldData previousWorld = this.worldMap.getWorld();
        // Runs before saveMap, so the old world's map is saved after the player has been taken
        // out.
        this.worldMap.removePlayer(this.currentGame);
        if (this.perLevelSaves) {
            saveMap();
        }
        this.mainView.resetView();

        if (isMapSaved(destinationWorld)) {
            loadMap(destinationWorld);
        } else {
            this.worldMap.changeWorld(destinationWorld);
            WorldFactory.createMap(this.worldMap, this.seed);
            QuestHandler.moveToWorld(destinationWorld);
        }

        QuestHandler.startNewMap();

        GridPoint startingPoint;
        // Going up to the parent world starts at the stairs whose index matches the child world
        // just left. Going down to a world named in the old world's tags starts at the entry
        // point, or a random free cell if there is none or this is a new game.
        if (previousWorld.getParent() == destinationWorld) {
            startingPoint = this.worldMap.getStairsPoint(destinationWorld.indexOfLevel(previousWorld));
            this.currentGame.addMessage(
                    Localiser.format("MAP_MOVEUP", this.worldMap.getDepth(), this.worldMap.getMaxDepth()));
        } else if (previousWorld.hasTag(destinationWorld.getName())) {
            startingPoint = this.worldMap.getEntryPoint();
            if (startingPoint == null || newGame) {
                startingPoint = this.worldMap.getRandomFreeCell();
            }
            this.currentGame.addMessage(
                    Localiser.format("MAP_MOVEDOWN", this.worldMap.getDepth(), this.worldMap.getMaxDepth()));
        } else if (this.worldMap.getDepth() == 1) {
            startingPoint = this.worldMap.getStairsPoint(0);
            this.currentGame.addMessage(Localiser.translate("MAP_TELEPORTUP"));
        } else {
            startingPoint = this.worldMap.getEntryPoint();
            this.currentGame.addMessage(Localiser.format("MAP_TELEPORTDOWN", this.worldMap.getMaxDepth()));
        }

        // Each branch above can yield null, so the level's fallback point is the last resort.
        if (startingPoint == null) {
            startingPoint = this.worldMap.getFallbackPoint();
        }
        this.currentGame.setPosition(startingPoint);
        this.worldMap.addCreature(this.currentGame);

        // A heal is given only when onLevelChanged returns true, it is not a new game and the
        // player can pray; a player too weak to pray gets only a message.
        if (this.currentGame.onLevelChanged(previousWorld, destinationWorld) && !newGame && this.currentGame.canPray()) {
            if (this.currentGame.isTooWeakToPray()) {
                this.currentGame.addMessage(Localiser.translate("MAP_MOVEDOWN_TOOWEAKTOPRAY"));
            } else {
                this.currentGame.addMessage(Localiser.translate("MAP_MOVEDOWN_PRAY"));
                EffectDataHandler.getByName("HEAL").apply(this.worldMap, this.currentGame, 2, true);
            }
        }

        this.worldMap.addPlayer(this.currentGame);
        this.currentGame.enterLevel(this.worldMap);
        this.currentGame.setTarget((Entity) null);

        showMap();

        // The move is complete before saving, so a save failure shows the error window but leaves
        // the player in the new world.
        try {
            saveGame();
        } catch (Exception e) {
            handleError(new StringBuffer().append("Unable to save game when moving up to ").append(destinationWorld).toString(), e);
        }
        System.gc();
        
        // Music restarts only when the theme changes, so moving within one theme keeps the current
        // track playing.
        if (previousWorld.getTheme() != this.worldMap.getWorld().getTheme()) {
            playMusic(this.worldMap.getTheme().music, true);
        }
    }

    public final String getDescription(Command command) {
        return this.application.getKeyName(command.getPrimary());
    }

    /**
     * Lists log entries newest first. It stores the window as errorDialog before pushing it; the
     * gate in pushComponent still lets it through because it is not pending yet, then blocks other
     * pushes until it is committed.
     */
    public final ListMenu createLogWindow(String title) {
        ListMenu errorWindow = new ListMenu(title, this, false);
        errorWindow.addTextItem("LOG ENTRIES:");
        for (int i = this.logLines.size() - 1; i >= 0; i--) {
            errorWindow.addTextItem((String) this.logLines.elementAt(i));
        }
        this.errorDialog = errorWindow;
        pushComponent(errorWindow);
        return errorWindow;
    }

    public final void showRangeMenu(int soundResource) {
        if (isGameRunning()) {
            if (this.application.getCanvas().isTouchEnabled()) {
                InventoryGridUI rangeMenu = new InventoryGridUI(this, this.currentGame, null);
                rangeMenu.showCategory(soundResource);
                pushComponent(rangeMenu);
            } else {
                InventoryMenu inventoryMenu = new InventoryMenu(this, this.currentGame, null);
                inventoryMenu.showItemsOf(soundResource);
                pushComponent(inventoryMenu);
            }
        }
    }

    /**
     * Plays nothing when sound is off, the platform has no sound manager, or the name is empty.
     */
    public final void playSound(String name, boolean volumeFade) {
        SoundManager soundManager = this.application.getSoundManager();
        if (this.settings.isSoundOn() && soundManager != null && name.length() > 0) {
            soundManager.playResource(name, false);
        }
    }

    /**
     * Like queueTarget, but uses pushOverlay to replace the current screen, and shows CharacterUI
     * for the player.
     */
    public final void queueTarget2(Entity target) {
        if (target != null) {
            if (target.isPlayer()) {
                pushOverlay(new CharacterUI(this));
            } else if (target.isCreature()) {
                pushOverlay(new EntityInfoUI(this, (Creature) target));
            } else {
                Item equippedItem = this.currentGame.getEquipment().getBySlotType(((Item) target).getSlot());
                pushOverlay(new EntityInfoUI(this, (Item) target, equippedItem, this.currentGame));
            }
        }
    }

    public final String formatPointEnd(Command command) {
        return this.application.getKeyName(command.getSecondary());
    }

    /**
     * Clears the error-window gate and, for a positive turn count, locks the Root, lets time pass
     * for the player and the level, and sets targetTurn to gameTurn plus the count. Input stays
     * locked until advanceTurns catches up. Example: 5 turns at gameTurn 20 gives targetTurn 25.
     * Observers are notified whatever the count.
     */
    public final void handlePlayerActed(int gameTurnCount) {
        logger.debug(new StringBuffer().append("handlePlayerActed() ").append(gameTurnCount).toString());
        this.errorDialog = null;
        if (gameTurnCount > 0) {
            this.root.lock();
            if (this.currentGame != null) {
                this.currentGame.passTime(this.worldMap, gameTurnCount);
            }
            if (gameTurnCount > 0) {
                WorldFactory.evolveLevel(this.worldMap);
            }
            // Adds the player back to the level after the level has evolved.
            this.worldMap.addPlayer(this.currentGame);
            this.targetTurn = this.gameTurn + gameTurnCount;
        }
        this.observable.notifyObservers(new Integer(gameTurnCount));
    }

    /**
     * A running game resumes on the level-up screen if one is pending, otherwise on the map.
     * Without a running game, a first launch with no saved language asks for one, with the game
     * menu as the next screen; otherwise it shows the game menu.
     */
    public final void start() {
        logger.debug("start()");
        if (isGameRunning()) {
            if (this.currentGame.isLevelUpPending()) {
                showCharacterCreation();
            } else {
                showMap();
            }
        } else {
            if (!this.settings.hasKey("DEFAULTLANGUAGE")) {
                DwellerScreen languageSelector = new SelectLanguageUI(this, new GameMenuUI(this, this.versionOk));
                languageSelector.setHidden();
                pushComponent(languageSelector);
            } else {
                showGameMenu();
            }
        }
    }

    public final ResourceStore getStorage() {
        return this.storage;
    }

    public final DwellerApplication getApplication() {
        return this.application;
    }

    public final GameSettings getSettings() {
        return this.settings;
    }

    public final Player getGame() {
        return this.currentGame;
    }

    public final Level getWorldMap() {
        return this.worldMap;
    }

    @Override
    public final synchronized void handleKeyPress(KeyEvent event) {
        // Any key press ends autoplay, before the key goes to the UI (so the key that selects
        // Autoplay in the debug menu does not end it at once).
        if (this.autoPlaying) {
            stopAutoPlay();
        }
        this.root.handleKey(event);
    }

    /**
     * Mirrors messages to the platform log when the application is debuggable, and keeps a rolling
     * list: adding the 201st line drops the oldest.
     */
    @Override
    public final void handleLogEvent(int severity, String message) {
        if (this.application != null && this.application.isDebuggable()) {
            this.application.log(message);
        }
        this.logLines.addElement(message);
        if (this.logLines.size() > 200) {
            this.logLines.removeElementAt(0);
        }
    }

    @Override
    public final synchronized void handlePointerDragged(Direction direction, Point point, Point prevPoint, int delta, int period) {
        // Pointer handlers turn coordinates into Points and pass them to the Root under the same
        // lock as rendering.
        this.root.handlePointerDragged(direction, point, prevPoint, delta, period);
    }

    @Override
    public final synchronized void handlePointerFlinged(int screenX0, int screenY0, int screenX1, int screenY1) {
        this.root.handlePointerFlinged(new Point(screenX0, screenY0), screenX1, screenY1);
    }

    @Override
    public final synchronized void handlePointerPressed(int pointerX, int pointerY) {
        // A pointer press also ends autoplay before the UI sees it, like a key press.
        if (this.autoPlaying) {
            stopAutoPlay();
        }
        this.root.handlePointerPressed(new Point(pointerX, pointerY));
    }

    @Override
    public final synchronized void handlePointerReleased(int screenX0, int screenY0, int screenX1, int screenY1, long delta, boolean mine) {
        this.root.handlePointerReleased(new Point(screenX0, screenY0), new Point(screenX1, screenY1), delta, mine);
    }

    @Override
    public final synchronized void handlePointerRepeat(int pointerX, int pointerY, long delta, boolean mine) {
        this.root.handlePointerRepeat(new Point(pointerX, pointerY), delta, mine);
    }

    /**
     * Does nothing unless a game is running, so a dead player is never saved again after
     * showGameOver deleted the saves. IOExceptions from writing the main record reach the caller,
     * while saveMap reports its own errors.
     */
    public final void saveGame() throws IOException {
        if (isGameRunning()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            output.writeBoolean(this.perLevelSaves);
            output.writeLong(this.gameTurn);
            output.writeLong(this.targetTurn);
            output.writeInt(this.gameId);
            output.writeLong(this.seed);
            output.writeUTF(this.worldMap.getWorld().getName());
            EntityFactory.save(output);
            this.storage.write("save", buffer);
            output.close();

            // The log and map are written after the main record, so a failure in the main record
            // leaves them unwritten.
            saveLog();
            saveMap();

            this.currentGame.addMessage(Localiser.translate("GAME_SAVED"));
            System.gc();
        }
    }

    /**
     * Saves the game, or just the log when no game is running, so the upload carries current data.
     * Save and upload failures are only logged; the player then gets a success or failure message
     * if a game exists.
     */
    public final void sendBugReport() {
        logger.debug("sendSaveGame()");
        try {
            if (isGameRunning()) {
                logger.debug("sendSaveGame() saving game before send");
                saveGame();
            } else {
                logger.debug("sendSaveGame() saving log before send");
                saveLog();
            }
        } catch (Exception e) {
            logger.error(new StringBuffer().append("sendSaveGame() unable to save ").append(e.getMessage()).toString());
        }
        logger.debug("sendSaveGame() calling application");
        boolean sent = false;
        try {
            sent = this.application.uploadReport("http://files.example/bugs/handlebugreport.php");
        } catch (Exception e) {
            logger.error(new StringBuffer().append("sendSaveGame() unable to send ").append(e.getMessage()).toString());
        }
        if (this.currentGame != null) {
            if (sent) {
                this.currentGame.addMessage("Savegame uploaded successfully");
            } else {
                this.currentGame.addMessage("Unable to send savegame");
            }
        }
    }

    /**
     * Shows the character sheet from buildCharacterSheet in a text screen titled with the player's
     * name.
     */
    public final void showMessageLog() {
        if (this.currentGame != null) {
            ListMenu characterSheet = new TextUI(this.currentGame.getName(), this, false);
            characterSheet.addTextItem(buildCharacterSheet());
            pushComponent(characterSheet);
        }
    }

    /**
     * Hands the player's name and the character sheet to the platform's email call.
     */
    public final void emailReport() {
        if (this.currentGame != null) {
            this.application.sendEmail("", this.currentGame.getName(), buildCharacterSheet());
        }
    }

    public final void stopMusic() {
        MusicPlayer musicPlayer = this.application.getMusicPlayer();
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    public final boolean hasSavedGame() {
        return this.storage.exists("save");
    }

    /**
     * All three conditions are needed: a player exists, the player is not dead, and game over has
     * not been triggered.
     */
    public final boolean isGameRunning() {
        return this.currentGame != null && !this.currentGame.isDead() && !this.gameOver;
    }

    /**
     * Tries to save, then shows the platform menu and exits; a save failure is logged but does not
     * stop the exit.
     */
    public final void quit() {
        try {
            saveGame();
        } catch (Exception e) {
            logger.fatal("Unable to save game");
        }
        this.application.showMenu();
        this.application.exit();
    }

    public final void popView() {
        if (this.errorDialog == null || this.viewStack.getPending() != this.errorDialog) {
            this.viewStack.goBack();
        }
    }

    /**
     * Commits any pending screen change before updating the Root, so the update runs against the
     * screen that is now current.
     */
    public final void tick() {
        clearPendingScreen();
        this.root.update();
    }

    public final void showTitle() {
        this.startScreen.populateMenu();
        pushComponent(this.startScreen);
    }

    public final void showGameMenu() {
        logger.debug("showGameMenu()");
        if (isGameRunning()) {
            showMap();
            this.mainView.showMainMenu();
        } else {
            pushComponent(new GameMenuUI(this, this.versionOk));
        }
    }

    /**
     * Only settings changes are handled; the changed property name arrives as the update argument
     * and selects the branch.
     */
    @Override
    public final void update(Observable observable, java.lang.Object target) {
        if (observable == GameSettings.observable) {
            String propertyName = (String) target;
            logger.debug(new StringBuffer().append("update() SETTINGSCHANGED ").append(propertyName).toString());
            // Resets the canvas and rescales the map. OutOfMemoryError is an Error, not an
            // Exception, so it needs its own catch to reach the error window.
            if (propertyName.equals("TILEZOOM")) {
                GameCanvas canvas = (GameCanvas) this.application.getCanvas();
                try {
                    int tileZoom = this.settings.getTileZoom();
                    canvas.reset();
                    if (this.mainView != null) {
                        this.mainView.setMapScale(tileZoom);
                    }
                } catch (OutOfMemoryError e) {
                    handleError("Unable to change tile size", e);
                } catch (Exception e) {
                    handleError("Unable to change tile size", e);
                }
            } else if (propertyName.equals("MUSICON")) {
                // Toggling music pauses or resumes the current track instead of stopping it, so
                // playback continues from the same point.
                if (this.settings.isMusicOn()) {
                    MusicPlayer musicPlayer = this.application.getMusicPlayer();
                    if (musicPlayer != null) {
                        musicPlayer.resume();
                    }
                } else {
                    MusicPlayer musicPlayer = this.application.getMusicPlayer();
                    if (musicPlayer != null) {
                        musicPlayer.pause();
                    }
                }
            } else if (propertyName.equals("FULLSCREENMODE")) {
                if (this.settings.isFullscreen()) {
                    this.application.enableFullscreenMode();
                } else {
                    this.application.disableFullscreenMode();
                }
            } else if (propertyName.equals("DPADSCALE")) {
                // Each map-view setting is skipped before init has built the main view.
                if (this.mainView != null) {
                    this.mainView.setDpadScale(this.settings.getFixed("DPADSCALE"));
                }
            } else if (propertyName.equals("DPADPOSITION")) {
                if (this.mainView != null) {
                    this.settings.getValue("DPADPOSITION");
                    MapUI.showNextModal();
                }
            } else if (propertyName.equals("SHOWMESSAGELOG")) {
                if (this.mainView != null) {
                    this.mainView.setKeyHelpVisible(this.settings.isFlagSet("SHOWMESSAGELOG"));
                }
            }
        }
    }

    /**
     * The about text has the application version formatted in and is split on newlines into list
     * items, followed by the thanks text.
     */
    public final void showAboutDialog() {
        ListMenu aboutDialog = new TextUI(Localiser.translate("TITLE_ABOUT"), this, false);
        aboutDialog.addItems(StringUtils.split(Localiser.format("TEXT_ABOUT", this.application.getVersion()), '\n'));
        aboutDialog.addItems(StringUtils.split(Localiser.translate("TEXT_THANKS"), '\n'));
        pushComponent(aboutDialog);
    }

    /**
     * Also used by start when a level-up is pending.
     */
    public final void showCharacterCreation() {
        if (isGameRunning()) {
            pushComponent(new GainLevelMenuUI(this));
        }
    }

    /**
     * Touch screens get the equipment grid and other devices the equipment list, both pushed on
     * top of the stack.
     */
    public final void showQuickMenu() {
        if (isGameRunning()) {
            if (this.application.getCanvas().isTouchEnabled()) {
                pushComponent(new EquipmentUI(this));
            } else {
                pushComponent(new EquipmentListUI(this));
            }
        }
    }

    /**
     * Same choice of screens as showQuickMenu, but pushOverlay replaces the current screen.
     */
    public final void queueQuickMenu() {
        if (isGameRunning()) {
            if (this.application.getCanvas().isTouchEnabled()) {
                pushOverlay(new EquipmentUI(this));
            } else {
                pushOverlay(new EquipmentListUI(this));
            }
        }
    }

    public final void showOptions() {
        pushComponent(new KillTrackerMenu(this));
    }
}
