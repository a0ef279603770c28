package org.zendedor.dweller.ui;

import com.zendarix.application.ZendarixApplication;

/**
 * Services the game layer calls: bug-report upload, storage, key names, score records, default
 * key bindings, the main loop start, menus, messages and redraws.
 */
public interface DwellerApplication extends ZendarixApplication {

    /**
     * Packs the saved games and uploads them to the given address.
     *
     * @return true when the upload succeeded
     */
    boolean uploadReport(String url);

    boolean isRunning();

    ResourceStore getStorage();

    void saveRecord(String table, String value, String name, long score);

    /**
     * @return the display name of an engine key code
     */
    String getKeyName(int key);

    /**
     * Installs the default key bindings.
     */
    void initKeyBindings();

    /**
     * Called once the canvas surface exists: starts the main loop.
     */
    void onCanvasReady();

    String getErrorText(Throwable t);

    void showMenu();

    void showMessage(String message);

    void closeMenu();

    /**
     * Redraws the canvas; screens call it while they are being built.
     */
    void refreshDisplay();
}
