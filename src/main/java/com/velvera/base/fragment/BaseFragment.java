package com.velvera.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ToastUtils;
import com.velvera.base.vm.BaseViewModel;
import com.velvera.base.vm.DefaultViewModel;

/**
 * Shows getContentLayout, hands it to onContentViewCreated once per view, and owns a view model:
 * by default one of the type argument's class, kept while the fragment lives.
 */
public abstract class BaseFragment<VM extends BaseViewModel> extends Fragment {

    private VM viewModel;

    public abstract int getContentLayout();

    public void onContentViewCreated(View view) {
    }

    public VM getViewModel() {
        if (viewModel == null) viewModel = createViewModel();
        return viewModel;
    }

    @SuppressWarnings("unchecked")
    protected VM createViewModel() {
        Class<? extends ViewModel> cls = BaseViewModel.typeArgument(getClass(), BaseFragment.class, BaseViewModel.class);
        if (cls == null) cls = DefaultViewModel.class;
        return (VM) new ViewModelProvider(this).get(cls);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VM vm = getViewModel();
        // A view model shared with the activity or a parent fragment already has its toasts shown.
        if (vm != null && !vm.getToastContainer().getToastLiveData().hasObservers()) {
            vm.getToastContainer().getToastLiveData().observe(this, message -> ToastUtils.showShort(message));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getContentLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onContentViewCreated(view);
    }

    public <T extends View> T findViewById(int id) {
        return requireView().findViewById(id);
    }
}
