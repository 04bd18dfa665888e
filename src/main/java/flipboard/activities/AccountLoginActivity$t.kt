/*
 * Supplies the activity-scoped AccountLoginViewModel from ViewModelProvider, so the lazy property
 * and a recreated activity get the same instance.
 */
package flipboard.activities

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

class AccountLoginViewModelFactory(private val activity: FragmentActivity) : () -> AccountLoginActivity.AccountLoginViewModel {
    override fun invoke(): AccountLoginActivity.AccountLoginViewModel =
        ViewModelProvider(activity).get(AccountLoginActivity.AccountLoginViewModel::class.java)
}
