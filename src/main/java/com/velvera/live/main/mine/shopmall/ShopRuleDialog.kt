/*
 * Shows the mall rules in a TipDialog whose title, body and confirm button all come from string
 * resources.
 */
package com.velvera.live.main.mine.shopmall

import android.content.Context
import com.velvera.live.R
import com.velvera.live.common.TipDialog

/** The rules of the points mall. */
object ShopRuleDialog {
    fun show(context: Context) {
        TipDialog.show(context, R.string.mine_rule_title, R.string.mine_rule_content, R.string.confirm)
    }
}
