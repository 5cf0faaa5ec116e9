package com.foodsoul.data.dto

/** One button of a dialog. */
data class DialogModel(
    val title: String,
    val tag: Any? = null,
    val clickListener: (() -> Unit)? = null,
    val dismissDialog: Boolean = true
)
