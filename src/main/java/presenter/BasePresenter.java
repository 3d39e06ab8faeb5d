/*
 * Gives screen presenters empty onStart and onPause hooks to override, and one CompositeDisposable
 * that collects subscriptions through addDisposable and disposes them all in onDestroy. Subclasses
 * that override onDestroy must call it so their subscriptions stop.
 */
package presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the screen presenters: lifecycle hooks and the subscriptions to drop when the screen
 * goes away.
 */
public abstract class BasePresenter {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void onStart() {
    }

    public void onPause() {
    }

    /** Disposes every subscription still held. */
    public void onDestroy() {
        // Once disposed the composite stays disposed, and any Disposable added later is disposed
        // at once, so work started after onDestroy does not keep running.
        compositeDisposable.dispose();
    }

    protected void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /** Stops the subscription and forgets it. */
    protected void removeDisposable(Disposable disposable) {
        compositeDisposable.remove(disposable);
    }
}
