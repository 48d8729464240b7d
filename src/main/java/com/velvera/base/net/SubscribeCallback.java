package com.velvera.base.net;

import com.velvera.base.vm.BaseViewModel;

import rx.Subscriber;

/**
 * Like RequestListener, for callers that only handle success: a failure is shown through the view
 * model's toast.
 */
public abstract class SubscribeCallback<T> extends Subscriber<T> {

    private final BaseViewModel<?> viewModel;

    public SubscribeCallback(BaseViewModel<?> viewModel) {
        this.viewModel = viewModel;
    }

    public void onSuccess(T t) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e.getMessage() != null) {
            viewModel.getToastContainer().getToastLiveData().postValue(e.getMessage());
        }
    }

    @Override
    public void onCompleted() {
    }
}
