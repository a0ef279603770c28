package org.zendedor.dweller.ui;

import com.zendarix.application.ZendarixApplication;

/**
 * Services the game layer calls: options, storage, strings by id, score records, game start and
 * end, menus and messages.
 */
public interface DwellerApplication extends ZendarixApplication {

    boolean hasOption(String option);

    boolean isRunning();

    ResourceStore getStorage();

    void saveRecord(String table, String value, String name, long score);

    String getString(int id);

    void startNewGame();

    void endGame();

    String getErrorText(Throwable t);

    void showMenu();

    void showMessage(String message);

    void closeMenu();
}
