/*
 * Lists the names from Localiser.getLanguageNames and selects the first one. When a row is chosen,
 * its index is mapped to a language code, which is stored as the default and then loaded.
 * Afterwards the screen either pushes the given callback view or pops itself.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.Logger;

import java.io.IOException;

import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.util.Localiser;

public final class SelectLanguageUI
    extends ListMenu {
    static {
        Logger.createLogger("SelectLanguageUI");
    }

    /**
     * When this is null, selection returns with popView, as the settings menu does; otherwise the
     * callback view is pushed next.
     */
    private GameUI callback;

    public SelectLanguageUI(GameHandler game, GameUI callback) {
        super("SELECT LANGAUGE", game, false);

        this.callback = callback;

        String[] languages = Localiser.getLanguageNames();
        for (int i = 0; i < languages.length; i++) {
            this.addTextItem(languages[i]);
        }

        this.selectFirstItem();
        
        // Both buttons are hidden, so choosing a row is the only way to act from this screen.
        this.primaryButton.hide();
        this.secondaryButton.hide();
    }

    @Override
    protected final int handleSelectedCommand() {
        int index = this.getSelectedIndex();
        try {
            // This relies on getCode using the same ordering as getLanguageNames, so row i maps to
            // language i.
            String code = Localiser.getCode(index);
            // The default is saved before loading, so it stays set even when loadLanguage throws.
            this.game.getSettings().setDefaultLanguage(code);

            this.game.loadLanguage(code);
        }
        catch (IOException e) {
            // After the error is reported, control still falls through to the navigation below, so
            // the screen is left either way.
            this.game.handleError("Unable to load langauge!", e);
        }

        if (this.callback != null) {
            this.game.pushComponent(this.callback);
        }
        else {
            this.game.popView();
        }
        return 0;
    }
}
