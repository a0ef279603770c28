/*
 * Callback for text messages; DwellerLoop implements it to update its loading screen.
 */
package org.zendedor.dweller.ui;

public interface MessageListener {

    void receiveMessage(String message);
}
