package app.di

import qs.w_2

/** The extra interceptors of the API client: none are added (both lists are empty). */
class EmptyItemSource private constructor() {
    fun getPrimaryItems(): List<w_2> = emptyList()

    fun getSecondaryItems(): List<w_2> = emptyList()

    companion object {
        @JvmField
        val instance = EmptyItemSource()
    }
}
