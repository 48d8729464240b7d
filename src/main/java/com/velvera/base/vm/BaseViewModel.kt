package com.velvera.base.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType

abstract class BaseViewModel<M> : ViewModel() {

    val model: M by lazy { createModel() }

    val toastContainer = ToastContainer()

    /**
     * By default the model class named as the type argument: a Kotlin object's instance, or a new
     * instance.
     */
    @Suppress("UNCHECKED_CAST")
    open fun createModel(): M {
        val cls = typeArgument(javaClass, BaseViewModel::class.java, Any::class.java)
            ?: throw IllegalStateException("${javaClass.name} names no model type")
        return (runCatching { cls.getField("INSTANCE").get(null) }.getOrNull() ?: cls.newInstance()) as M
    }

    /**
     * Messages posted here are shown as toasts by the screen that owns this view model.
     */
    class ToastContainer {
        val toastLiveData = MutableLiveData<String>()
    }

    companion object {
        /**
         * The first type argument given to [base] along the superclasses of [cls] that is a class
         * of type [bound], or null (for example for a raw subclass).
         */
        @JvmStatic
        fun <T> typeArgument(cls: Class<*>, base: Class<*>, bound: Class<T>): Class<out T>? {
            var c: Class<*>? = cls
            while (c != null && c != base) {
                val type = c.genericSuperclass
                if (type is ParameterizedType) {
                    val arg = type.actualTypeArguments.firstOrNull()
                    if (arg is Class<*> && bound.isAssignableFrom(arg)) return arg.asSubclass(bound)
                    if (arg is ParameterizedType) {
                        val raw = arg.rawType
                        if (raw is Class<*> && bound.isAssignableFrom(raw)) return raw.asSubclass(bound)
                    }
                }
                c = c.superclass
            }
            return null
        }
    }
}
