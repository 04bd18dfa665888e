package com.flipboard.branch

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.viewModels

/**
 * This activity retrieves the deeplink that was used to open this app
 * and routes the user to the deeplink destination
 */
class BranchLaunchActivity : ComponentActivity() {

    private val viewModel: BranchViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity finishes as soon as Branch setup completes, whether or not any properties
        // were found.
        viewModel.setupBranch(this) {
            finish()
        }
    }
}
