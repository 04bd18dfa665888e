package com.flipboard.branch

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import app.di.graphViewModelFactory
import flipboard.activities.AccountLoginActivity

/**
 * This activity retrieves the deeplink that was used to open this app
 * and routes the user to the deeplink destination
 */
class BranchLaunchActivity : ComponentActivity() {

    private val viewModel: BranchViewModel by viewModels()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory by lazy { graphViewModelFactory(super.defaultViewModelProviderFactory) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A sign-in link (…?email=…&token=…) signs the user in; any other link goes to the deep-link session.
        val link = intent.data
        val token = link?.getQueryParameter("token")
        if (token != null) {
            AccountLoginActivity.launchWithLoginLink(this, link.getQueryParameter("email"), token)
            finish()
            return
        }
        // The activity finishes as soon as Branch setup completes, whether or not any properties
        // were found.
        viewModel.setupBranch(this) {
            finish()
        }
    }
}
