package com.flipboard.branch

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import app.di.graphViewModelFactory

/**
 * This activity retrieves the deeplink that was used to open this app
 * and routes the user to the deeplink destination
 */
class BranchLaunchActivity : ComponentActivity() {

    private val viewModel: BranchViewModel by viewModels()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory by lazy { graphViewModelFactory(super.defaultViewModelProviderFactory) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity finishes as soon as Branch setup completes, whether or not any properties
        // were found.
        viewModel.setupBranch(this) {
            finish()
        }
    }
}
