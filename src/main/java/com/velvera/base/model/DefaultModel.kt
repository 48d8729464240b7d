/*
 * A BaseModel with nothing added, the model DefaultViewModel creates.
 */
package com.velvera.base.model

class DefaultModel : BaseModel()
