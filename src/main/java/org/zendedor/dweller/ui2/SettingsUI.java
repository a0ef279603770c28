/*
 * Shows the game settings as a list in which each row names the action it would take, such as
 * "music off" while music is on. onReady translates every label into shared static fields and then
 * calls showNextModal. showNextModal rebuilds the rows from the current GameSettings and from
 * which devices and touch input exist. handleSelectedCommand works out the chosen row from its
 * text, or from its tag for zoom, calls the matching settings method and rebuilds the list.
 * Because of this, rows have to be built and matched against labels from the same onReady pass.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.GameSettings;
import org.zendedor.dweller.util.Localiser;

public final class SettingsUI
    extends ListMenu {
    static {
        Logger.createLogger("SettingsUI");
    }

    /**
     * These static labels are null until onReady runs, and they are shared by every SettingsUI;
     * both building the list and matching a selection read them.
     */
    private static String enableTapToMoveLabel;
    private static String disableTapToMoveLabel;

    private static String enableTapToMoveWithDpadLabel;
    private static String disableTapToMoveWithDpadLabel;

    private static String enableFullscreenLabel;
    private static String disableFullscreenLabel;

    private static String showMinimapRectangleLabel;
    private static String hideMinimapRectangleLabel;

    private static String showMessageLogLabel;
    private static String hideMessageLogLabel;

    private static String languageLabel;
    private static String zoomLabel;

    private static String musicOnLabel;
    private static String musicOffLabel;

    private static String soundOnLabel;
    private static String soundOffLabel;

    private static String showHelpLabel;
    private static String hideHelpLabel;

    private static String defaultKeysLabel;
    private static String showCommandsLabel;

    private static String showDpadLabel;
    private static String hideDpadLabel;

    private static String dpadScaleLabel;
    private static String dpadPositionLabel;

    private static String enableMorePromptsLabel;
    private static String disableMorePromptsLabel;

    public SettingsUI(GameHandler game) {
        super(Localiser.translate("TITLE_SETTINGS"), game, false);

        // Calling onReady here means the labels exist and the list is built before the menu is
        // first shown.
        this.onReady();
    }

    private void showNextModal() {
        // Refresh
        int index = this.getSelectedIndex();
        this.clearItems();

        String label;

        GameSettings settings = this.game.getSettings();

        this.addTextItem(languageLabel);

        label = zoomLabel + " x" + settings.getValue("TILEZOOM");
        // The zoom row carries the tag "TILEZOOM" because its text includes the current value, for
        // example the label plus " x2", so it cannot be matched by equality.
        this.addItem(label, "TILEZOOM");

        if (settings.isShowHelp()) {
            this.addTextItem(hideHelpLabel);
        }
        else {
            this.addTextItem(showHelpLabel);
        }

        // The music rows are added only when a music player exists, and the sound rows only when a
        // sound manager exists. Touch adds the dpad rows as well, so row positions vary, which is
        // why selection is matched by text rather than by index.
        if (this.game.getApplication().getMusicPlayer() != null) {
            if (settings.isMusicOn()) {
                this.addTextItem(musicOffLabel);
            }
            else {
                this.addTextItem(musicOnLabel);
            }
        }

        if (this.game.getApplication().getSoundManager() != null) {
            if (settings.isSoundOn()) {
                this.addTextItem(soundOffLabel);
            }
            else {
                this.addTextItem(soundOnLabel);
            }
        }

        // The dpad rows (show/hide, scale and position) appear only on touch-enabled canvases.
        if (canvas.isTouchEnabled()) {
            if (settings.isShowDpad()) {
                this.addTextItem(hideDpadLabel);
            }
            else {
                this.addTextItem(showDpadLabel);
            }

            // This text is also used to figure out what was clicked
            this.addTextItem(dpadScaleLabel + " x" + settings.getValue(
                "DPADSCALE"));

            // Matched by its prefix when clicked
            this.addTextItem(dpadPositionLabel + " " + Localiser.translate(
                settings.getValue("DPADPOSITION")));
        }

        if (settings.isMorePromptsEnabled()) {
            this.addTextItem(disableMorePromptsLabel);
        }
        else {
            this.addTextItem(enableMorePromptsLabel);
        }

        // The extra row for tap-to-move with the dpad appears only while isTapToMoveDisabled is
        // true.
        if (settings.isTapToMoveDisabled()) {
            this.addTextItem(disableTapToMoveLabel);

            if (settings.isTapToMoveWithDpadDisabled()) {
                this.addTextItem(disableTapToMoveWithDpadLabel);
            }
            else {
                this.addTextItem(enableTapToMoveWithDpadLabel);
            }
        }
        else {
            this.addTextItem(enableTapToMoveLabel);
        }

        if (settings.isFullscreen()) {
            this.addTextItem(disableFullscreenLabel);
        }
        else {
            this.addTextItem(enableFullscreenLabel);
        }

        if (settings.isMinimapRectangle()) {
            this.addTextItem(hideMinimapRectangleLabel);
        }
        else {
            this.addTextItem(showMinimapRectangleLabel);
        }

        if (settings.isMessageLogShown()) {
            this.addTextItem(hideMessageLogLabel);
        }
        else {
            this.addTextItem(showMessageLogLabel);
        }

        // These two rows are always last and always present.
        this.addTextItem(defaultKeysLabel);
        this.addTextItem(showCommandsLabel);

        // Keeps the cursor on the same position, in view, after the list is rebuilt and laid out.
        root.update();
        this.selectIndex(index);
    }

    @Override
    protected final int handleSelectedCommand() {
        GameSettings settings = this.game.getSettings();

        String selected = getSelectedText();
        Object tag = getSelectedTag();

        // Most rows are matched by exact equality. The zoom row is matched by its tag, and the
        // dpad scale and position rows by prefix, because their text carries the current value. A
        // row that matches nothing is ignored.
        if (selected.equals(showCommandsLabel)) {
            this.game.pushComponent(new KeyBindingMenu(this.game));
        }
        else if (selected.equals(languageLabel)) {
            this.game.pushComponent(new SelectLanguageUI(this.game, null));
        }
        else if (selected.equals(defaultKeysLabel)) {
            // Bindings are reset, EventTracker is cleared and the commands are then reloaded from
            // storage. A load failure is reported, but the key-binding menu still opens.
            Command.resetAll();
            EventTracker.clear();
            try {
                Command.load(this.game.getStorage());
            }
            catch (Exception e) {
                this.game.handleError("Unable to restore default keys", e);
            }

            this.game.pushComponent(new KeyBindingMenu(this.game));
        }
        else if (tag != null && tag.equals("TILEZOOM")) {
            settings.cycleTileZoom();

            // During a game the view switches to the map and the list is not rebuilt.
            if (this.game.isGameRunning()) {
                this.game.showMap();
            }
            else {
                this.showNextModal();
            }
        }
        else if (selected.equals(musicOnLabel)) {
            settings.enableMusic();
            this.showNextModal();
        }
        else if (selected.equals(musicOffLabel)) {
            settings.disableMusic();
            this.showNextModal();
        }
        else if (selected.equals(soundOnLabel)) {
            settings.enableSound();
            this.showNextModal();
        }
        else if (selected.equals(soundOffLabel)) {
            settings.disableSound();
            this.showNextModal();
        }
        else if (selected.equals(showHelpLabel)) {
            settings.enableHelp();
            this.showNextModal();
        }
        else if (selected.equals(hideHelpLabel)) {
            settings.disableHelp();
            this.showNextModal();
        }
        else if (selected.equals(showDpadLabel)) {
            settings.enableDpad();
            this.showNextModal();
        }
        else if (selected.equals(hideDpadLabel)) {
            settings.disableDpad();
            this.showNextModal();
        }
        else if (selected.indexOf(dpadScaleLabel) == 0) {
            settings.cycleDpadScale();
            this.showNextModal();
        }
        else if (selected.indexOf(dpadPositionLabel) == 0) {
            settings.cycleDpadPosition();
            this.showNextModal();
        }
        else if (selected.equals(enableMorePromptsLabel)) {
            settings.enableMorePrompts();
            this.showNextModal();
        }
        else if (selected.equals(disableMorePromptsLabel)) {
            settings.disableMorePrompts();
            this.showNextModal();
        }
        else if (selected.equals(enableTapToMoveLabel)) {
            // This row is the one shown while tap-to-move is not disabled, and choosing it
            // disables it; the branch below reverses that.
            settings.disableTapToMove();
            this.showNextModal();
        }
        else if (selected.equals(disableTapToMoveLabel)) {
            settings.enableTapToMove();
            this.showNextModal();
        }
        else if (selected.equals(enableTapToMoveWithDpadLabel)) {
            settings.disableTapToMoveWithDpad();
            this.showNextModal();
        }
        else if (selected.equals(disableTapToMoveWithDpadLabel)) {
            settings.enableTapToMoveWithDpad();
            this.showNextModal();
        }
        else if (selected.equals(enableFullscreenLabel)) {
            settings.enableFullscreen();
            this.showNextModal();
        }
        else if (selected.equals(disableFullscreenLabel)) {
            settings.disableFullscreen();
            this.showNextModal();
        }
        else if (selected.equals(showMinimapRectangleLabel)) {
            settings.enableMinimapRectangle();
            this.showNextModal();
        }
        else if (selected.equals(hideMinimapRectangleLabel)) {
            settings.disableMinimapRectangle();
            this.showNextModal();
        }
        else if (selected.equals(showMessageLogLabel)) {
            settings.enableMessageLog();
            this.showNextModal();
        }
        else if (selected.equals(hideMessageLogLabel)) {
            settings.disableMessageLog();
            this.showNextModal();
        }
        
        // Always returns 0, whether a branch ran or not.
        return 0;
    }

    @Override
    public final void onReady() {
        // The base class goes first, then the labels are refreshed in the current language.
        super.onReady();

        languageLabel = Localiser.translate("MENU_LANGUAGE");

        showHelpLabel = Localiser.translate("MENU_SHOWHELPPOPUPS");
        hideHelpLabel = Localiser.translate("MENU_HIDEHELPPOPUPS");

        Localiser.translate("MENU_DEFINEKEYS");
        defaultKeysLabel = Localiser.translate("MENU_DEFAULTKEYS");

        showCommandsLabel = Localiser.translate("MENU_SHOWCOMMANDS");

        zoomLabel = Localiser.translate("MENU_MAPZOOMLEVEL");
        Localiser.translate("MENU_USELARGETILES");
        Localiser.translate("MENU_USENORMALTILES");

        musicOnLabel = Localiser.translate("MENU_MUSICON");
        musicOffLabel = Localiser.translate("MENU_MUSICOFF");
        soundOnLabel = Localiser.translate("MENU_SOUNDON");
        soundOffLabel = Localiser.translate("MENU_SOUNDOFF");

        showDpadLabel = Localiser.translate("MENU_SHOWDPADINLANDSCAPEMODE");
        hideDpadLabel = Localiser.translate("MENU_HIDEDPADINLANDSCAPEMODE");
        dpadScaleLabel = Localiser.translate("MENU_DPADSCALE");
        dpadPositionLabel = Localiser.translate("MENU_DPADPOSITION");

        enableMorePromptsLabel = Localiser.translate(
            "MENU_ENABLEMOREPROMPTS");
        disableMorePromptsLabel = Localiser.translate(
            "MENU_DISABLEMOREPROMPTS");

        enableTapToMoveLabel = Localiser.translate(
            "MENU_ENABLETAPTOMOVE");
        disableTapToMoveLabel = Localiser.translate(
            "MENU_DISABLETAPTOMOVE");

        enableTapToMoveWithDpadLabel = Localiser.translate(
            "MENU_ENABLETAPTOMOVEWITHDPAD");
        disableTapToMoveWithDpadLabel = Localiser.translate(
            "MENU_DISABLETAPTOMOVEWITHDPAD");

        enableFullscreenLabel = Localiser.translate(
            "MENU_ENABLEFULLSCREENMODE");
        disableFullscreenLabel = Localiser.translate(
            "MENU_DISABLEFULLSCREENMODE");

        showMinimapRectangleLabel = Localiser.translate(
            "MENU_SHOWMINIMAPRECTANGLE");
        hideMinimapRectangleLabel = Localiser.translate(
            "MENU_HIDEMINIMAPRECTANGLE");

        showMessageLogLabel = Localiser.translate("MENU_SHOWMESSAGELOG");
        hideMessageLogLabel = Localiser.translate("MENU_HIDEMESSAGELOG");
        
        // The list is built only once every label is set, because showNextModal reads all of them.
        this.showNextModal();
    }
}
