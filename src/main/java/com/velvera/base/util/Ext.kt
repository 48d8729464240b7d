/*
 * Top-level helpers shared by screens and adapters: visibility changes that accept null views,
 * resource lookups through the running application, view inflation, Glide image loading, small
 * text and number formatters, and a helper that runs work on RxJava's io scheduler. Several come
 * as an extension and a plain function that do the same thing. Where the two would have the same
 * JVM signature, one of them carries a @JvmName.
 */
package com.velvera.base.util

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.velvera.base.R
import com.velvera.base.adapter.BaseAdapter
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun View?.gone() {
    this?.visibility = View.GONE
}

/**
 * Null entries are skipped, since the extension does nothing on a null view.
 */
fun gone(vararg views: View?) = views.forEach { it.gone() }

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun visible(vararg views: View?) = views.forEach { it.visible() }

fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

fun invisible(vararg views: View?) = views.forEach { it.invisible() }

val View.isVisible: Boolean get() = visibility == View.VISIBLE

fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(App.getApplicationContext(), id)

@JvmName("colorOf")
fun Int.getColor(): Int = getColor(this)

fun getString(@StringRes id: Int): String = App.getApplicationContext().getString(id)

@JvmName("stringOf")
fun Int.getString(): String = getString(this)

/** In whole pixels. */
fun getDimen(@DimenRes id: Int): Int = App.getApplicationContext().resources.getDimensionPixelSize(id)

/** The day of the week of this time in ms, in the default language. */
fun Long.getWeekDay(): String = SimpleDateFormat("EEEE", Locale.getDefault()).format(Date(this))

/**
 * attachToRoot is false, so the view gets parent's layout params but is not added; the caller
 * decides when to add it.
 */
fun inflate(parent: ViewGroup, @LayoutRes id: Int): View = LayoutInflater.from(parent.context).inflate(id, parent, false)

@JvmName("inflateInto")
fun ViewGroup.inflate(@LayoutRes id: Int): View = inflate(this, id)

/**
 * Does nothing on a null view; the placeholder also shows when the load fails.
 */
fun ImageView?.load(url: String?, @DrawableRes placeholder: Int = 0) {
    this ?: return
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).into(this)
}

fun load(iv: ImageView, url: String?) = iv.load(url)

/**
 * CenterCrop runs before RoundedCorners so the corners are cut from the cropped picture that fills
 * the view; radius defaults to the dp12 dimension in pixels.
 */
fun ImageView.loadRound(url: String?, @DrawableRes placeholder: Int = 0, radius: Int = getDimen(R.dimen.dp12)) {
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder)
        .transform(CenterCrop(), RoundedCorners(radius)).into(this)
}

fun loadRound(iv: ImageView, url: String?) = iv.loadRound(url)

fun ViewGroup.newBaseViewHolder(@LayoutRes layout: Int, adapter: BaseAdapter<*>): BaseAdapter.BaseViewHolder =
    BaseAdapter.BaseViewHolder(inflate(this, layout), adapter)

@JvmName("newBaseViewHolderFor")
fun newBaseViewHolder(parent: ViewGroup, @LayoutRes layout: Int, adapter: BaseAdapter<*>): BaseAdapter.BaseViewHolder =
    parent.newBaseViewHolder(layout, adapter)

/** The number in this text, or 0 when there is none. */
fun String?.toInt(): Int = this?.trim()?.toIntOrNull() ?: 0

/**
 * Keeps existing params and only resizes them, so margins and layout rules stay; reassigning
 * layoutParams makes the view lay out again.
 */
fun View.setSize(size: Int) {
    layoutParams = (layoutParams ?: ViewGroup.LayoutParams(size, size)).apply {
        width = size
        height = size
    }
}

fun startActivity(context: Context, cls: Class<*>) {
    context.startActivity(Intent(context, cls))
}

/**
 * Logs only in debuggable builds, under the tag debug.
 */
fun debugLog(msg: String) {
    if (AppUtils.isAppDebug()) Log.d("debug", msg)
}

/** The phone number with its middle digits hidden: 138****5678. */
fun String.secretPhone(): String = if (length > 7) replaceRange(3, length - 4, "*".repeat(length - 7)) else this

/** Bytes as B, KB, MB or GB. */
fun Long.toFileSize(): String = when {
    this < 1024 -> "${this}B"
    // Each step divides by 1024: 1536 bytes gives 1536 / 1024.0 = 1.50KB, with the decimal mark of
    // the default locale.
    this < 1024L * 1024 -> String.format(Locale.getDefault(), "%.2fKB", this / 1024.0)
    this < 1024L * 1024 * 1024 -> String.format(Locale.getDefault(), "%.2fMB", this / 1024.0 / 1024)
    else -> String.format(Locale.getDefault(), "%.2fGB", this / 1024.0 / 1024 / 1024)
}

/** Runs block(input) off the main thread and hands its result to observer on the main thread. */
fun <T, R> rx(input: T, block: (T) -> R, observer: Observer<R>) {
    // just emits input only once subscribed, and subscribeOn moves that emission and block onto
    // the io pool; an exception thrown by block reaches observer.onError on the main thread.
    Observable.just(input).map { block(it) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer)
}
