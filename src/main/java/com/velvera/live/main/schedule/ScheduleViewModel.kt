package com.velvera.live.main.schedule

import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model

/** The schedule tab's model; its pages load through GlobalViewModel and their own models. */
class ScheduleViewModel : BaseViewModel<Model>()
