/*
 * Provides one transformer to use with compose. It subscribes upstream on the io scheduler and
 * delivers emissions, errors and completion on the Android main thread.
 */
package com.rennotec.hardsport.reactive;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Schedulers shared by the presenters.
 */
public class ReactiveExecutor {

    /** Work on the io scheduler, results on the main thread. */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
