/*
 * Starts a delayed transition on a view group by capturing start values now and animating to the
 * state found at the next draw. beginDelayedTransition marks the root pending, pauses transitions
 * already running on it, captures start values into a clone, clears the root's current scene and
 * attaches a TransitionListener. On the next pre-draw the listener captures end values, resumes
 * the paused transitions and plays the new one. Running transitions are kept per thread in a
 * weakly held map keyed by scene root, and hidden Transition and Scene methods are reached through
 * ViewGroupUtils.invokeHidden.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;
import androidx.transition.AutoTransition;
import androidx.transition.Scene;
import androidx.transition.Transition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class TransitionManager {

    /**
     * Used when the caller passes null; it is always cloned before use, so the shared instance
     * itself never plays.
     */
    public static Transition sDefaultTransition = new AutoTransition();
    /**
     * Weakly held, so the map can be collected when nothing else holds it; getRunningTransitions
     * then rebuilds an empty one.
     */
    public static ThreadLocal<WeakReference<ArrayMap>> sRunningTransitions =
            new ThreadLocal<>();
    /**
     * A root stays here from beginDelayedTransition until its first pre-draw or detach; while
     * present, further begin calls on it are ignored.
     */
    public static ArrayList<ViewGroup> sPendingTransitions = new ArrayList<ViewGroup>();

    public static void beginDelayedTransition(final ViewGroup sceneRoot, Transition transition) {
        // A second call before the next draw is dropped, so its changes are folded into the
        // transition already pending; roots not yet laid out are skipped entirely.
        if (!sPendingTransitions.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            sPendingTransitions.add(sceneRoot);
            if (transition == null) {
                transition = sDefaultTransition;
            }
            // The clone holds this call's captured values and listeners, keeping the caller's or
            // default transition untouched.
            final Transition transitionClone = transition.clone();
            endPreviousTransitions(sceneRoot, transitionClone);
            // Calls the static Scene.setCurrentScene with a null target, clearing any scene
            // recorded for this root.
            ViewGroupUtils.invokeHidden(Scene.class, "setCurrentScene", new Class[]{ViewGroup.class, Scene.class}, null, sceneRoot, null);
            startTransitionListener(sceneRoot, transitionClone);
        }
    }

    /**
     * Returns the calling thread's map, creating and caching a new empty one when none exists yet
     * or the previous one was collected.
     */
    public static ArrayMap getRunningTransitions() {
        WeakReference<ArrayMap> runningTransitions = sRunningTransitions.get();
        if (runningTransitions != null) {
            ArrayMap transitions =  runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        ArrayMap transitions = new ArrayMap();
        runningTransitions = new WeakReference<ArrayMap>(transitions);
        sRunningTransitions.set(runningTransitions);
        return transitions;
    }

    /**
     * Both listeners are registered so whichever fires first, pre-draw or detach, runs and removes
     * both.
     */
    public static void startTransitionListener(ViewGroup sceneRoot, Transition transition) {

        if (transition == null || sceneRoot == null) {
            return;
        }

        TransitionListener listener = new TransitionListener(transition, sceneRoot);
        sceneRoot.addOnAttachStateChangeListener(listener);
        sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * Running transitions are paused before start values are captured (captureValues with true),
     * so the snapshot is taken with their animations held.
     */
    public static void endPreviousTransitions(ViewGroup sceneRoot, Transition fadeTransition) {

        ArrayMap sceneTransitionMap = getRunningTransitions();
        ArrayList<Transition> previousTransitions = (ArrayList<Transition>) sceneTransitionMap.get(sceneRoot);
        if (previousTransitions != null && previousTransitions.size() > 0) {

            for (Transition runningTransition : previousTransitions) {
                runningTransition.pause(sceneRoot);
            }
        }
        if (fadeTransition != null) {
            ViewGroupUtils.invokeHidden(Transition.class, "captureValues", new Class[]{ViewGroup.class, boolean.class}, fadeTransition, sceneRoot, true);
        }
        Scene.getCurrentScene(sceneRoot);
    }

    public static class TransitionListener implements ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {

        public Transition transition;
        public ViewGroup sceneRoot;

        public TransitionListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        public final void removeListeners() {
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Detach ends the pending transition without playing it: the root is freed for a new
            // begin call, paused transitions are resumed and this transition's captured values are
            // cleared.
            removeListeners();
            sPendingTransitions.remove(sceneRoot);
            ArrayMap runningTransitions = getRunningTransitions();
            ArrayList<Transition> currentTransitions = (ArrayList<Transition>) runningTransitions.get(sceneRoot);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                for (Transition runningTransition : currentTransitions) {
                    runningTransition.resume(sceneRoot);
                }
            }
            ViewGroupUtils.invokeHidden(Transition.class, "clearValues", new Class[]{boolean.class}, transition, true);
        }

        @Override
        public boolean onPreDraw() {
            removeListeners();
            // If the root was already taken out of the pending list, nothing is played and the
            // frame draws normally.
            if (!sPendingTransitions.remove(sceneRoot)) {
                return true;
            }
            final ArrayMap runningTransitions = getRunningTransitions();
            ArrayList<Transition> currentTransitions = (ArrayList<Transition>) runningTransitions.get(sceneRoot);
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<Transition>();
                runningTransitions.put(sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // The copy is taken before the new transition is added, so only transitions
                // running earlier get resumed below.
                previousRunningTransitions = new ArrayList<Transition>(currentTransitions);
            }
            currentTransitions.add(transition);
            // Removes the transition from the root's list when it ends, so finished transitions do
            // not stay in the map.
            transition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    ArrayList<Transition> currentTransitions = (ArrayList<Transition>) runningTransitions.get(sceneRoot);
                    currentTransitions.remove(transition);
                    transition.removeListener(this);
                }
            });
            // End values are captured now (false), since the pre-draw state already reflects the
            // changes made after beginDelayedTransition.
            ViewGroupUtils.invokeHidden(Transition.class, "captureValues", new Class[]{ViewGroup.class, boolean.class}, transition, sceneRoot, false);
            if (previousRunningTransitions != null) {
                for (Transition previousTransition : previousRunningTransitions) {
                    previousTransition.resume(sceneRoot);
                }
            }
            ViewGroupUtils.invokeHidden(Transition.class, "playTransition", new Class[]{ViewGroup.class}, transition, sceneRoot);
            // Returning true lets the frame draw.
            return true;
        }
    }
}
