/*
 * A view model whose type argument makes createModel build a DefaultModel.
 */
package com.velvera.base.vm

import com.velvera.base.model.DefaultModel

class DefaultViewModel : BaseViewModel<DefaultModel>()
