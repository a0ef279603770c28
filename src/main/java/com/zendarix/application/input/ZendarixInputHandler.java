/*
 * Turns raw pointer and key callbacks from the platform into higher-level press, drag, release,
 * fling, repeat and key events for an InputListener. Platform code calls the handle methods as
 * input arrives. Each one builds an event and stores it in the single queuedEvent slot,
 * overwriting any event not yet delivered. handleQueuedEvents, called from the consumer's loop,
 * delivers that one event, or a repeat callback while the pointer is held, and then clears the
 * slot. Subclasses supply the mapping between system and game key codes.
 */
package com.zendarix.application.input;

import com.zendarix.Direction;
import com.zendarix.Point;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

public abstract class ZendarixInputHandler {
    
    /**
     * Created per instance with getClass(), so the log names the concrete subclass.
     */
    protected LogInstance logger = Logger.createLogger(this.getClass());
    
    /**
     * A release counts as a fling only if it comes within 500 ms of the last drag and the averaged
     * drag speed on either axis is at least 400 coordinate units per second.
     */
    private static final int FLING_THRESHOLD_MILLIS = 500;
    
    private static final int FLING_THRESHOLD_SPEED = 400;
    
    /**
     * pointer is the latest position, pointerPressed is where the current press began, and
     * pointerDragged is the position at the last drag, which becomes the "from" point of the next
     * drag.
     */
    protected Point pointer = new Point(0, 0);
    
    protected Point pointerPressed = new Point(0, 0);
    
    protected Point pointerReleased = new Point(0, 0);
    
    protected Point pointerDragged = new Point(0, 0);
    
    protected long pointerDownTime;
    
    /**
     * Zero means no key is currently held.
     */
    protected long keyDownTime;
    
    protected long pointerDragTime;
    
    protected boolean dragging = false;
    
    protected boolean pointerDown = false;
    
    /**
     * After the first repeat this stays true, so later handleQueuedEvents calls keep repeating
     * without waiting another 800 ms.
     */
    protected boolean pointerRepeat = false;
    
    protected InputListener listener;
    
    private KeyEvent keyDownEvent;
    
    /**
     * Holds one event only; if another arrives before delivery, the earlier one is lost, except
     * that drags merge as described in handlePointerDragged.
     */
    protected InputEvent queuedEvent;
    
    /**
     * Running averages of drag velocity in units per second, signed as previous minus new
     * position.
     */
    private int dragSpeedX = 0, dragSpeedY = 0;
    
    public interface InputEvent {
        public void handle(InputListener listener);
    }
    
    class PointerPressedEvent implements InputEvent {
        public int x;
        public int y;
        
        public PointerPressedEvent(int x, int y)  {
            this.x = x;
            this.y = y;
        }
        
        public void handle(InputListener listener) {
            listener.handlePointerPressed(x, y);
        }
    }
    
    class PointerReleasedEvent implements InputEvent {
        public int upx;
        public int upy;
        public int startx;
        public int starty;
        public long timeSinceDown;
        public boolean dragging;
        
        public PointerReleasedEvent(int upx, int upy, int startx, int starty, long timeSinceDown, boolean dragging) {
            this.upx = upx;
            this.upy = upy;
            this.startx = startx;
            this.starty = starty;
            this.timeSinceDown = timeSinceDown;
            this.dragging = dragging;
        }
        
        public void handle(InputListener listener) {
            listener.handlePointerReleased(upx, upy, startx, starty, timeSinceDown, dragging);
        }
    }
    
    class PointerFlingedEvent implements InputEvent {
        public int flingx;
        public int flingy;
        public int speedx;
        public int speedy;
        
        public PointerFlingedEvent(int flingx, int flingy, int speedx, int speedy) {
            this.flingx = flingx;
            this.flingy = flingy;
            this.speedx = speedx;
            this.speedy = speedy;
        }
        
        public void handle(InputListener listener) {
            listener.handlePointerFlinged(flingx, flingy, speedx, speedy);
        }
    }
    
    class PointerDraggedEvent implements InputEvent {
        public int fromx;
        public int fromy;
        public int tox;
        public int toy;
        public int startx;
        public int starty;
        
        public PointerDraggedEvent(int fromx, int fromy, int tox, int toy, int startx, int starty) {
            this.fromx = fromx;
            this.fromy = fromy;
            this.tox = tox;
            this.toy = toy;
            
            this.startx = startx;
            this.starty = starty;
        }
        
        public void handle(InputListener listener) {
            // dx and dy are from minus to, so a move from (100,50) to (130,50) passes dx=-30 and
            // dy=0.
            listener.handlePointerDragged(Direction.direction(fromx, fromy, tox, toy), new Point(tox, toy), new Point(startx, starty), fromx - tox, fromy - toy);
        }
    }

    /**
     * The listener may be null; handleQueuedEvents then drops events without delivering them.
     */
    public ZendarixInputHandler(InputListener listener) {
        this.listener = listener;
    }
    
    /**
     * Returns the field itself, which later presses overwrite in place.
     */
    public Point getPointerPressed() {
        return this.pointerPressed;
    }
    
    /**
     * An empty hook that subclasses may override.
     */
    public void update() {
    }
    
    /**
     * The first press only records the key and the time, without queuing anything. While the key
     * is held, presses less than 100 ms after the last accepted one are dropped, and the others
     * queue a repeat KeyEvent(key, true). With presses at 0, 50, 100, 150 and 200 ms: 0 records,
     * 50 is dropped, 100 queues a repeat and resets the time, 150 is dropped and 200 repeats.
     */
    public final void handleKeyPress(int systemKeyCode) {
        int key = convertFromSystemKeyCode(systemKeyCode);
                
        long keyPressDelay = System.currentTimeMillis() - keyDownTime;
                
        if ((keyDownTime != 0) && (this.keyDownEvent != null)) {
            
            // See if we've had grace period to send a repeat.
            if (keyPressDelay < 100) {
                return;
            }
            
            // A different key pressed while one is held queues nothing but still restarts the 100
            // ms window.
            if (this.keyDownEvent.key == key) {
                queueEvent(new KeyEvent(key, true));
            }
        } else {
            // Do the first event
            keyDownEvent = new KeyEvent(key, false);
            keyDownTime = System.currentTimeMillis();
        }
        
        keyDownTime = System.currentTimeMillis();
    }
    
    /**
     * A single tap reaches the listener only as this KeyEvent(key, false), because the first press
     * queues nothing; clearing the time and the event makes the next press start fresh.
     */
    public final void handleKeyRelease(int systemKeyCode) {
        int key = convertFromSystemKeyCode(systemKeyCode);
        
        KeyEvent event = new KeyEvent(key, false);
        
        queueEvent(event);
        
        this.keyDownTime = 0;
        this.keyDownEvent = null;
    }
    
    /**
     * Both timestamps start at the press, so the first drag measures its speed from this moment.
     */
    public final void handlePointerPressed(int x, int y) {
        
        this.pointerDown = true;
        this.pointerRepeat = false;
        //the pointer pressed time and drag time are set initially here
        this.pointerDownTime = System.currentTimeMillis();
        this.pointerDragTime = System.currentTimeMillis();
        this.pointerPressed.set(x, y);
        this.pointerDragged.set(x, y);
        this.pointer.set(x, y);
        // Speeds are cleared so the drag averaging starts over for this press.
        this.dragSpeedX = 0;
        this.dragSpeedY = 0;
        
        queueEvent(new PointerPressedEvent(x, y));
    }
    
    public final void handlePointerReleased(int x, int y) {
        // A release without a recorded press, for example after reset(), is ignored.
        if (this.pointerDown) {
            int dx, dy;
            
            this.pointer.set(x, y);
            this.pointerReleased.set(x, y);
            
            long time = System.currentTimeMillis();
            // dt is the time since the last drag, or since the press if there was no drag, so a
            // fling needs the pointer lifted soon after moving.
            long dt  = time - this.pointerDragTime;
            
            dx = this.pointerDragged.getX();
            dy = this.pointerDragged.getY();
            
            Point.distance(dx, dy, x, y);
            
            // A release more than 30 units from the press point, by Point.distance, is reported
            // with dragging set.
            int distanceFromStart = Point.distance(this.pointerPressed.getX(), this.pointerPressed.getY(), x, y);
            
            // With averaged speeds of (600, 0) and a release 200 ms after the last drag, a fling
            // with speeds (600, 0) is queued; at 600 ms it becomes a plain release.
            if ((dt <= FLING_THRESHOLD_MILLIS) && ((Math.abs(this.dragSpeedX) >= FLING_THRESHOLD_SPEED) || (Math.abs(this.dragSpeedY) >= FLING_THRESHOLD_SPEED))) {
                int vx = this.dragSpeedX;
                int vy = this.dragSpeedY;
                
                queueEvent(new PointerFlingedEvent(x, y, vx, vy));
            } else {
                // The duration reported is measured from the press, not from the last drag.
                queueEvent(new PointerReleasedEvent(x, y, this.pointerPressed.getX(), this.pointerPressed.getY(), System.currentTimeMillis() -  this.pointerDownTime, distanceFromStart > 30));
            }
            
            this.dragging = false;
            this.pointerDown = false;
            this.pointerRepeat = false;
        }
    }
    
    public final synchronized void handlePointerDragged(int x, int y)  {
        
        // An elapsed time of 0 skips the speed update, which avoids dividing by zero.
        int elapsed = (int)(System.currentTimeMillis() - this.pointerDragTime);
        
        if (elapsed != 0) {
            
            int dx = this.pointerDragged.getX() - x;
            
            int dy = this.pointerDragged.getY() - y;
            
            // Moving from x=100 to x=120 in 50 ms gives dx=-20 and a speed of -20*1000/50 = -400.
            int speedX = dx * 1000 / elapsed;
            int speedY = dy * 1000 / elapsed;
            
            // A non-zero previous speed is averaged with the new sample, so recent moves weigh
            // most; a zero speed is simply replaced.
            this.dragSpeedX = this.dragSpeedX != 0 ? (dragSpeedX + speedX) / 2 : speedX;
            this.dragSpeedY = this.dragSpeedY != 0 ? (dragSpeedY + speedY) / 2 : speedY;
        }

        this.pointer.set(x, y);
        this.dragging = true;
        this.pointerDragTime = System.currentTimeMillis();
        
        PointerDraggedEvent event = new PointerDraggedEvent(this.pointerDragged.getX(), this.pointerDragged.getY(), x, y, this.pointerPressed.getX(), this.pointerPressed.getY());
        
        // If an undelivered drag is still queued, the new event keeps its start point so that no
        // movement is lost: a queued drag from (10,10) to (20,10) followed by a move to (30,10) is
        // delivered as (10,10) to (30,10).
        if (this.queuedEvent instanceof PointerDraggedEvent) {
            event.fromx = ((PointerDraggedEvent)this.queuedEvent).fromx;
            event.fromy = ((PointerDraggedEvent)this.queuedEvent).fromy;
        }
        
        queueEvent(event);
        // This is updated after the event is built, so the next drag starts from this point.
        this.pointerDragged.set(x, y);
    }
    
    /**
     * Synchronized with queueEvent, so no new event can be stored between delivering the slot and
     * clearing it. A pending event takes priority over a repeat. A repeat fires once the pointer
     * has been held more than 800 ms, or on every call after the first repeat.
     */
    public synchronized void handleQueuedEvents() {
        
        long holdtime = System.currentTimeMillis() - this.pointerDownTime;
        
        if (this.pointerDown && (holdtime > 800 || this.pointerRepeat) && (this.queuedEvent == null)) {
            if (this.listener != null) {
                this.listener.handlePointerRepeat(this.pointer.getX(), this.pointer.getY(), holdtime, this.dragging);
            }
            this.pointerRepeat = true;
            this.queuedEvent = null;
        } else if (this.queuedEvent != null) {
            if (this.listener != null) {
                this.queuedEvent.handle(this.listener);
            }
            this.queuedEvent = null;
        }

    }
    
    /**
     * Replaces whatever is in the slot.
     */
    private final synchronized void queueEvent(InputEvent event) {
        this.queuedEvent = event;
    }
    
    public final synchronized boolean hasQueuedEvent() {
        return this.queuedEvent != null;
    }
    
    public final boolean isDragging() {
        return this.dragging;
    }
    
    /**
     * Clears press, drag and speed state without queuing anything; the queued event and the repeat
     * flag are left as they are.
     */
    public final void reset() {
        this.pointerDown = false;
        this.dragging = false;
        this.dragSpeedX = 0;
        this.dragSpeedY = 0;
    }
    
    public void setInputListener(InputListener inputListener) {
        this.listener = inputListener;
    }
    
    /**
     * Callbacks that handleQueuedEvents delivers, one per call.
     */
    public interface InputListener {
        public void handlePointerPressed(int x, int y);
        
        public void handlePointerDragged(Direction direction, Point to, Point pressed, int dx, int dy);
        
        public void handlePointerReleased(int upx, int upy, int startx, int starty, long duration, boolean dragging);
        
        public void handlePointerRepeat(int x, int y, long timeSinceDown, boolean dragging);
        
        public void handlePointerFlinged(int flingx, int flingy, int speedx, int speedy);
        
        public void handleKeyPress(KeyEvent keyEvent);
    }
    
    /**
     * Subclasses map between platform key codes and the game's key codes; handleKeyPress and
     * handleKeyRelease use the from-system direction.
     */
    public abstract int convertToSystemKeyCode(int gamekeycode);
    
    public abstract int convertFromSystemKeyCode(int systemkeycode);
    
    public abstract String convertSystemKeyCodeToString(int systemkeycode);
}
