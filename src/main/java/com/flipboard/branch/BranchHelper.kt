/*
 * Interface for storing invite link properties and reading a deep link back.
 */
package com.flipboard.branch

import com.flipboard.branch.BranchProperties

interface BranchHelper {
    fun getDeepLink(): String?
    fun saveProperties(properties: BranchProperties)
}
