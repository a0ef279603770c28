/*
 * Builds a chain of UI steps (delays, alignment, fades, image and text changes, root lock and view
 * switches) that run in call order, because the group is created sequential. create registers the
 * chain with the view, and each builder method appends one child and returns the same instance so
 * calls can be chained. When the queue has emptied during update, every registered observer is
 * notified and then dropped.
 */
package org.zendedor.dweller.animation;

import com.zendarix.Observable;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.image.ImageComponent;
import com.zendarix.ui.component.text.Text;

import org.zendedor.dweller.ui2.GameUI;

/**
 * A sequential animation group that allows animation actions to be
 * chained.
 * 
 */
public final class Animator extends AnimationGroup {

	private static LogInstance log = Logger.createLogger("Animator");

	/**
	 * Observers wait for the whole chain to end. They are cleared right after being notified, so
	 * each registration fires at most once.
	 */
	private Observable observable = new Observable();

	private Animator() {
		super(true);
	}

	/**
	 * Gives you a new game action that you can queue up other game actions
	 * onto. Returns this action that you can continue chaining.
	 * 
	 */
	public static Animator create(GameUI view) {
		Animator newAction = new Animator();
		// The animator is handed to the view before any step is queued; steps are appended
		// afterwards in the order of the builder calls.
		view.addAnimation(newAction);
		return newAction;
	}

	public final Animator delay(long delayTime) {
		DelayAnimation delay = new DelayAnimation(delayTime);
		add(delay);
		return this;
	}

	public final Animator center(UIComponent component) {
		// Alignment code 0 centers the component both ways.
		ComponentAlignAnimation align = new ComponentAlignAnimation(component,
				0);
		add(align);
		return this;
	}

	public final Animator alignBottom(UIComponent component, int offset) {
		// Code 3 with the offset aligns the component to its parent's bottom edge.
		ComponentAlignAnimation align = new ComponentAlignAnimation(component,
				3, offset);
		add(align);
		return this;
	}

	public final Animator fadeOut(UIComponent component, long duration) {
		// TODO store animations instead of adding to global list in view
		FadeInOutAnimation fadeOut = new FadeInOutAnimation(component, 255, 0,
				duration);
		add(fadeOut);
		return this;
	}

	public final Animator setImage(String resourceName,
			ImageComponent component) {
		SetImageAnimation set = new SetImageAnimation(resourceName, component);
		add(set);
		return this;
	}

	public final Animator setText(String text, Text component) {
		SetTextAnimation set = new SetTextAnimation(text, component);
		add(set);
		return this;
	}

	public final void addObserver(Observable.Observer o) {
		observable.addObserver(o);
	}

	/**
	 * Returns void, so a view switch can only end a chain.
	 */
	public final void switchView(GameUI view, long delay) {
		SwitchViewAnimation switchView = new SwitchViewAnimation(view, delay);
		add(switchView);
	}

	@Override
	public final boolean update() {
		boolean finished = super.update();
		// The queue stays empty on every update after the last child is removed. Because the
		// observers are removed after being notified, later updates notify nobody.
		if (isFinished()) {
			log.debug("tick() FINISHED");
			observable.notifyObservers();
			observable.removeAllObservers();
		}
		return finished;
	}

	public final Animator centerHorizontally(UIComponent component) {
		// Alignment code 1 centers the component horizontally only.
		add(new ComponentAlignAnimation(component,
				1));
		return this;
	}

	public final Animator fadeIn(UIComponent component, long animationDuration) {
		// Fades alpha from 0 up to 255.
		add(new FadeInOutAnimation(component, 0, 255, animationDuration));
		return this;
	}

	public final Animator clearImage(String resourceName,
			ImageComponent component) {
		add(new ClearImageAnimation(resourceName, component));
		return this;
	}

	public final Animator lock() {
		add(new RootLockAnimation(RootLockAnimation.LOCK));
		return this;
	}
	
	public final Animator unlock() {
		add(new RootLockAnimation(RootLockAnimation.UNLOCK));
		return this;
	}

}
