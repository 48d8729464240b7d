package com.velvera.base.net;

import com.velvera.base.vm.BaseViewModel;

import rx.Subscriber;

/**
 * Receives one request's result (the model has already taken it out of the server's reply). With a
 * view model, a failure is also shown to the user through the view model's toast.
 */
public abstract class RequestListener<T> extends Subscriber<T> {

    private final BaseViewModel<?> viewModel;

    public RequestListener() {
        this(null);
    }

    public RequestListener(BaseViewModel<?> viewModel) {
        this.viewModel = viewModel;
    }

    public abstract void onSuccess(T result);

    public abstract void onFail(Throwable e);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (viewModel != null && e.getMessage() != null) {
            viewModel.getToastContainer().getToastLiveData().postValue(e.getMessage());
        }
        onFail(e);
    }

    @Override
    public void onCompleted() {
    }
}
