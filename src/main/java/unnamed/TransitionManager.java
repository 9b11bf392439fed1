package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class TransitionManager {

    public static gk0 sDefaultTransition = new m4();
    public static ThreadLocal<WeakReference<u3>> sRunningTransitions =
            new ThreadLocal<>();
    public static ArrayList<ViewGroup> sPendingTransitions = new ArrayList<ViewGroup>();

    public static void beginDelayedTransition(final ViewGroup sceneRoot, gk0 transition) {
        if (!sPendingTransitions.contains(sceneRoot) && bn0.W(sceneRoot)) {
            sPendingTransitions.add(sceneRoot);
            if (transition == null) {
                transition = sDefaultTransition;
            }
            final gk0 transitionClone = transition.clone();
            endPreviousTransitions(sceneRoot, transitionClone);
            fd0.b(sceneRoot, null);
            startTransitionListener(sceneRoot, transitionClone);
        }
    }

    public static u3 getRunningTransitions() {
        WeakReference<u3> runningTransitions = sRunningTransitions.get();
        if (runningTransitions != null) {
            u3 transitions =  runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        u3 transitions = new u3();
        runningTransitions = new WeakReference<u3>(transitions);
        sRunningTransitions.set(runningTransitions);
        return transitions;
    }

    public static void startTransitionListener(ViewGroup sceneRoot, gk0 transition) {

        if (transition == null || sceneRoot == null) {
            return;
        }

        TransitionListener listener = new TransitionListener(transition, sceneRoot);
        sceneRoot.addOnAttachStateChangeListener(listener);
        sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    public static void endPreviousTransitions(ViewGroup sceneRoot, gk0 fadeTransition) {

        u3 sceneTransitionMap = getRunningTransitions();
        ArrayList<gk0> previousTransitions = (ArrayList<gk0>) sceneTransitionMap.get(sceneRoot);
        if (previousTransitions != null && previousTransitions.size() > 0) {

            for (gk0 runningTransition : previousTransitions) {
                runningTransition.M(sceneRoot);
            }
        }
        if (fadeTransition != null) {
            fadeTransition.j(sceneRoot, true);
        }
        fd0.a(sceneRoot);
    }

    public static class TransitionListener implements ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {

        public gk0 transition;
        public ViewGroup sceneRoot;

        public TransitionListener(gk0 transition, ViewGroup sceneRoot) {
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
            removeListeners();
            sPendingTransitions.remove(sceneRoot);
            u3 runningTransitions = getRunningTransitions();
            ArrayList<gk0> currentTransitions = (ArrayList<gk0>) runningTransitions.get(sceneRoot);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                for (gk0 runningTransition : currentTransitions) {
                    runningTransition.Q(sceneRoot);
                }
            }
            transition.k(true);
        }

        @Override
        public boolean onPreDraw() {
            removeListeners();
            if (!sPendingTransitions.remove(sceneRoot)) {
                return true;
            }
            final u3 runningTransitions = getRunningTransitions();
            ArrayList<gk0> currentTransitions = (ArrayList<gk0>) runningTransitions.get(sceneRoot);
            ArrayList<gk0> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<gk0>();
                runningTransitions.put(sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                previousRunningTransitions = new ArrayList<gk0>(currentTransitions);
            }
            currentTransitions.add(transition);
            transition.a(new jk0() {
                @Override
                public void c(gk0 transition) {
                    ArrayList<gk0> currentTransitions = (ArrayList<gk0>) runningTransitions.get(sceneRoot);
                    currentTransitions.remove(transition);
                    transition.O(this);
                }
            });
            transition.j(sceneRoot, false);
            if (previousRunningTransitions != null) {
                for (gk0 previousTransition : previousRunningTransitions) {
                    previousTransition.Q(sceneRoot);
                }
            }
            transition.N(sceneRoot);
            return true;
        }
    }
}
