/*
 * Holds child animations in a Vector and drives them either one at a time or all together. In
 * sequential mode only the head child is stepped and drawn. When the head reports finished it is
 * dropped and the next child is restarted. In parallel mode every child is stepped each tick, and
 * finished children are removed afterwards. The group counts as finished once no children remain,
 * so its own zero duration never decides when it ends.
 */
package org.zendedor.dweller.animation;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A container for animations.
 *
 */
public class AnimationGroup extends Animation {

    static {
        Logger.createLogger("AnimationGroup");
    }

    private Vector children = new Vector();
    private boolean sequential;

    public AnimationGroup(boolean sequential) {
        super(0);
        this.sequential = sequential;
    }

    @Override
    public final void render(ZendarixCanvas view, ZendarixGraphics g, int z, int fpScale) {
        if (sequential) {
            ((Animation) children.elementAt(0)).render(view, g, z, fpScale);
        } else {
            Enumeration elements = children.elements();
            while (elements.hasMoreElements()) {
                ((Animation) elements.nextElement()).render(view, g, z, fpScale);
            }
        }
    }

    public final void add(Animation animation) {
        // Duplicates are ignored, so an instance is queued at most once; adding an animation that
        // is already waiting in a sequential group does not make it play twice.
        if (!children.contains(animation)) {
            children.addElement(animation);
        }
    }

    @Override
    public boolean update() {
        boolean keepGoing = false;
        if (!children.isEmpty()) {
            if (sequential) {
                Animation animation = (Animation) children.elementAt(0);
                // The head's step result becomes the group's result, and the finish check runs in
                // the same tick the head was stepped.
                keepGoing = animation.step();
                if (animation.isFinished()) {
                    children.removeElementAt(0);
                    if (!children.isEmpty()) {
                        animation = (Animation) children.elementAt(0);
                        animation.restart();
                    }
                }
            } else {
                // run all animations in parallel until all are finished.
                keepGoing = false;
                for (int i = 0; i < children.size(); i++) {
                    Animation animation = (Animation) children.elementAt(i);
                    boolean stepped = animation.step();
                    // keepGoing ends up true if any child's step returned true; once it is set it
                    // stays set, so the else branch only ever reassigns false.
                    if (keepGoing || stepped) {
                        keepGoing = true;
                    } else {
                        keepGoing = false;
                    }
                }
                // Removal is a second pass, after every child was stepped. i-- makes up for the
                // shift after a removal, so the element sliding into slot i is still checked. For
                // example, with [a, b] both finished, a is removed at 0 and i goes to -1 then 0,
                // so b is checked at 0 and removed.
                for (int i = 0; i < children.size(); i++) {
                    Animation animation = (Animation) children.elementAt(i);
                    if (animation.isFinished()) {
                        children.removeElementAt(i);
                        i--;
                    }
                }
            }
        }
        return keepGoing;
    }

    public final void remove(Animation animation) {
        children.removeElement(animation);
    }

    /**
     * An animation group is finished when there are no more child animations we
     * are waiting on.
     */
    @Override
    public final boolean isFinished() {
        return children.isEmpty();
    }

    public final void clear() {
        children.removeAllElements();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" ");
        sb.append(sequential);
        sb.append(" ");
        sb.append(this.children);
        return sb.toString();
    }
}
