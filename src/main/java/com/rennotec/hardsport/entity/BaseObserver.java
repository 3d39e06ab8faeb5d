/*
 * Base for RxJava observers of server calls. Subclasses supply onHandleSuccess, which gets every
 * emitted reply. An error is logged and shown as a toast through the context given at
 * construction. Subscription and completion do nothing, so the Disposable is never kept.
 */
package com.rennotec.hardsport.entity;

import android.content.Context;

import com.rennotec.hardsport.R;
import com.rennotec.hardsport.utils.LogUtil;
import com.rennotec.hardsport.utils.Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a server call: each reply goes to onHandleSuccess; a failure is logged and shown
 * in a toast.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    private final Context context;

    public BaseObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onHandleSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.d("BaseObserver", "request failed: " + e);
        Utils.showToast(context, context.getString(R.string.request_failed));
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onHandleSuccess(T t);
}
