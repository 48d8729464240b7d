package com.velvera.base.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ToastUtils;
import com.velvera.base.vm.BaseViewModel;
import com.velvera.base.vm.DefaultViewModel;

/**
 * Creates the view model named by the type argument (DefaultViewModel for a raw subclass), kept
 * across configuration changes and cleared with the activity. Subclasses set their own content.
 */
public abstract class BaseActivity<VM extends BaseViewModel> extends AppCompatActivity {

    private VM viewModel;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<? extends ViewModel> cls = BaseViewModel.typeArgument(getClass(), BaseActivity.class, BaseViewModel.class);
        if (cls == null) cls = DefaultViewModel.class;
        viewModel = (VM) new ViewModelProvider(this).get(cls);
        viewModel.getToastContainer().getToastLiveData().observe(this, message -> ToastUtils.showShort(message));
    }

    public VM getViewModel() {
        return viewModel;
    }
}
