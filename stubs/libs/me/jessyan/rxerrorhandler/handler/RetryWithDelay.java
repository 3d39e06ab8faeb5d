/*
 * Stand-in for RxErrorHandler's RetryWithDelay (me.jessyan:rxerrorhandler), which Maven Central
 * does not serve. Written from the app's use with retryWhen.
 */
package me.jessyan.rxerrorhandler.handler;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * For retryWhen: each error resubscribes after delaySeconds, up to maxRetries times; the error
 * after that is passed on.
 */
public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final int delaySeconds;
    private int retryCount;

    public RetryWithDelay(int maxRetries, int delaySeconds) {
        this.maxRetries = maxRetries;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        return errors.flatMap(error -> {
            if (++retryCount <= maxRetries) {
                return Observable.timer(delaySeconds, TimeUnit.SECONDS);
            }
            return Observable.error(error);
        });
    }
}
