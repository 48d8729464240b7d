/*
 * Checks BaseStatefulActivity through MenuActivity, which sets a layout, the title "Settings" and
 * a "Save" text menu. The first test reads the title bar, its typed view model and model, the menu
 * tap, hiding on an empty title, and back. The second test checks that the loading overlay, kept
 * beside the content, shows and hides.
 */
package com.velvera.base.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velvera.base.R
import com.velvera.base.model.DefaultModel
import com.velvera.base.vm.BaseViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * An empty BaseViewModel subclass, so the activity's type argument is a concrete class.
 */
class MenuViewModel : BaseViewModel<DefaultModel>()

/**
 * The title is set after the content and the menu is added in onCreate, so both exist once setup()
 * returns.
 */
class MenuActivity : BaseStatefulActivity<MenuViewModel>() {
    var menuClicks = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_search_type)
        title = "Settings"
        titleBar.addTextMenu("Save") { menuClicks++ }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseTitleBarActivityTest {

    @Test
    fun titleBarShowsTheTitleAndMenu_backCloses_emptyTitleHidesTheBar() {
        val activity = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        val bar = activity.titleBar
        assertEquals("Settings", bar.tvTitle.text.toString())
        assertTrue(activity.viewModel is MenuViewModel)
        assertTrue(activity.viewModel.model is DefaultModel)
        // findViewById looks in the content only
        assertTrue(activity.findViewById<View>(R.id.tvName) is TextView)

        val menu = bar.llMenu.getChildAt(0) as TextView
        assertEquals("Save", menu.text.toString())
        menu.performClick()
        assertEquals(1, activity.menuClicks)

        // An empty title hides the whole bar; the back icon finishes the activity.
        activity.title = ""
        assertEquals(View.GONE, bar.titleBar.visibility)
        bar.ivBack.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun statefulActivityCoversItsContentWhileLoading() {
        val activity = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        val content = activity.findViewById<View>(R.id.tvName)
        // The overlay is the second child of the content's parent, and it is hidden until
        // showLoading.
        val overlay = (content.parent as android.view.ViewGroup).getChildAt(1)
        assertEquals(View.GONE, overlay.visibility)
        activity.showLoading()
        assertEquals(View.VISIBLE, overlay.visibility)
        activity.hideLoading()
        assertEquals(View.GONE, overlay.visibility)
    }
}
