/*
 * Contract between the portable application code and a platform host. It covers rendering, file
 * and image loading, sound and music, input, fullscreen mode, locale and version, logging, and
 * exit. Email and browser hooks are optional, and hasEmailSupport and hasBrowserSupport let
 * callers check them before calling sendEmail or launchURL.
 */
package com.zendarix.application;

import com.zendarix.application.input.ZendarixInputHandler;
import com.zendarix.sound.MusicPlayer;
import com.zendarix.sound.SoundManager;

import java.io.DataInputStream;

public interface ZendarixApplication {
    
    public boolean isDebuggable();
    
    public void render(ZendarixGraphics g);
    
    public DataInputStream getFile(String path);
    
    public ZendarixCanvas getCanvas();
    
    public void screenSizeChanged();
    
    public SoundManager getSoundManager();
    
    public MusicPlayer getMusicPlayer();
    
    public void exit();
    
    public String getVersion();
    
    public String getPreferredLocale();
    
    public void enableFullscreenMode();
    
    public void disableFullscreenMode();
    
    public void log(String message);
    
    public ZendarixInputHandler getInputHandler();
    
    public ZendarixImage loadImage(String path);

    public boolean hasEmailSupport();
    
    public boolean sendEmail(String recipient, String subject, String text);
    
    public boolean launchURL(String url);
    
    public boolean hasBrowserSupport();
}
