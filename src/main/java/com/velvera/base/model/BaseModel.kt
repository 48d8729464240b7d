package com.velvera.base.model

/**
 * A view model's data source: requests and stored values. BaseViewModel creates it.
 */
open class BaseModel
