/*
 * Each test drives one account screen through the app's UI against the local API server, then
 * checks the outcome by calling the server through the app's own API client. Sign-up and sign-in
 * go through AccountLoginActivity, opened from Settings on home. Which step it shows is read from
 * its ViewFlipper index, and the helper extensions type and press buttons in the order the email
 * step needs. The sign-in link test resolves a browsable link to BranchLaunchActivity and hands
 * the activity that it starts to the login screen. The update-account and blocked-users tests
 * first make a signed-up account the app's user with signedIn.
 */
package flipboard.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import com.flipboard.branch.BranchLaunchActivity
import flipboard.app.ApiServerRule
import flipboard.app.AppRunner
import flipboard.app.descendants
import flipboard.app.homeTitles
import flipboard.app.pickThreeTopics
import commentary.post
import flipboard.app.runUntil
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settings2.SettingsTestSupport.openFromHomeSettings

/** Sign-up, sign-in, the sign-in link, update account and blocked users, from Settings on the home screen's menu, against the API server's stand-in. */
@RunWith(AppRunner::class)
class AccountScreensTest {
    /**
     * Starts the API server before each test and stops it after, so accounts, follows and blocks
     * do not carry over between tests.
     */
    @get:Rule
    val stand = ApiServerRule()
    /**
     * A getter, not a stored value, because the rule sets server only in before(), which runs
     * after this class is constructed.
     */
    private val server get() = stand.server
    private val manager get() = FlipboardManager.instance
    private val api get() = manager.flapClient.api

    /**
     * The controller's get() gives the started login activity.
     */
    private fun openLoginFromSettings(entryTitle: String) = openFromHomeSettings(entryTitle, AccountLoginActivity::class.java).get()

    /** Signs [email] up on the stand-in and makes that account the app's user. */
    private fun signedIn(email: String): String {
        // Accounts are created here with true; read-backs of existing accounts elsewhere in this
        // class pass null.
        val info = api.loginWithEmail(email, "secret123", true).blockingFirst()
        // Only the user id and services are copied into a new User2, so the app's user is set
        // without any login screen running.
        manager.user = flipboard.service.User2(info.userid).apply { myServices = info.myServices }
        return info.userid
    }

    /**
     * The flipper's displayed child index, compared with LoginStep indexes to tell which step is
     * showing.
     */
    private fun AccountLoginActivity.step(): Int = findViewById<ViewFlipper>(R.id.account_login_view_flipper).displayedChild

    private fun AccountLoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Types the email, waits for the password step, types [password] and submits it. */
    private fun AccountLoginActivity.submitEmailAndPassword(email: String, password: String) {
        findViewById<View>(R.id.account_login_email_button).performClick()
        type(R.id.account_login_username_or_email, email)
        findViewById<View>(R.id.account_login_email_next_button).performClick()
        // The same next button submits the email and then the password, so without this wait the
        // second click could land before the password layout shows.
        runUntil { findViewById<View>(R.id.account_login_password_layout).visibility == View.VISIBLE }
        type(R.id.account_login_password, password)
        findViewById<View>(R.id.account_login_email_next_button).performClick()
    }

    @Test
    fun signUpKeepsTheFirstLaunchPicksAndSavesTheDetailsOnTheServer() {
        // The topics are picked while anonymous, and the wait lasts until the server records all
        // three follows.
        val picked = pickThreeTopics().second
        runUntil { api.getFollows().blockingFirst().results.size == 3 }
        val login = openLoginFromSettings("Sign up")
        login.submitEmailAndPassword("ana@example.org", "secret123")
        // A new email goes on to the details step, and by then the user is no longer anonymous.
        runUntil { login.step() == LoginStep.DETAILS_INPUT.index }
        assertEquals(LoginStep.DETAILS_INPUT.index, login.step())
        assertFalse(manager.user.isAnonymous())

        login.type(R.id.account_login_full_name, "Ana Lee")
        login.type(R.id.account_login_username, "ana_lee")
        // Waits for the details button to become enabled after both fields are typed, before
        // clicking it.
        runUntil { login.findViewById<View>(R.id.account_login_details_next_button).isEnabled }
        login.findViewById<View>(R.id.account_login_details_next_button).performClick()
        // Waits for the updateAccount POST in the server's request log, then reads the account
        // back with a fresh login.
        runUntil { server.requests().any { it.startsWith("POST /v1/flipboard/updateAccount/") } }
        val saved = api.loginWithEmail("ana@example.org", "secret123", null).blockingFirst()
        assertEquals("Ana Lee" to "ana_lee", saved.name to saved.username)
        // The new account follows the picks, on the server and on home.
        val follows = api.getFollows().blockingFirst().results.map { it.title }
        // Two checks in one: the server's follows equal the picks as sets, and home shows the
        // follows in the server's order.
        assertEquals(picked.toSet() to follows, follows.toSet() to homeTitles())
    }

    @Test
    fun aPasswordSignInShowsTheAccountsFollowsOnHomeAndLastsAfterLoggingOutAndIn() {
        // The account is created with no UI, so its follows exist on the server before the app
        // signs in.
        val uid = api.loginWithEmail("bob@example.org", "secret123", true).blockingFirst().userid
        // Another device follows two topics for this account.
        server.post(uid, "users/follow", "sectionid=flipboard%2Ftopic%252Fnews&title=News")
        server.post(uid, "users/follow", "sectionid=flipboard%2Ftopic%252Fscience&title=Science")
        var login = openLoginFromSettings("Log in")
        // The short name bob with a wrong password must fail, showing Login failed while the user
        // stays anonymous.
        login.submitEmailAndPassword("bob", "wrong-password")
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val texts = descendants(ShadowDialog.getLatestDialog().window!!.decorView).mapNotNull { (it as? TextView)?.text?.toString() }
        assertTrue(texts.toString(), "Login failed" in texts)
        assertTrue(manager.user.isAnonymous())
        // Dismissed so the screen can be used again; the email stays, and only the password is
        // typed anew.
        ShadowDialog.getLatestDialog().dismiss()

        login.type(R.id.account_login_password, "secret123")
        // The button reads Log in, which shows the screen stayed on the password step after the
        // failure.
        assertEquals("Log in", login.findViewById<TextView>(R.id.account_login_email_next_button).text.toString())
        login.findViewById<View>(R.id.account_login_email_next_button).performClick()
        // A successful sign-in finishes the login activity.
        runUntil { login.isFinishing }
        assertEquals(uid, manager.user.uid)
        assertEquals(listOf("News", "Science"), homeTitles())

        // Logged out and in again by email: no new-account details, the same home, after a new start too.
        manager.logout(null)
        // A new login activity is built because the earlier one has finished.
        login = openLoginFromSettings("Log in")
        login.submitEmailAndPassword("bob@example.org", "secret123")
        runUntil { login.isFinishing }
        assertTrue(login.step() != LoginStep.DETAILS_INPUT.index)
        // initialize() runs the start-up again in this process as a new start; the user id and
        // home pages must outlast it.
        manager.initialize()
        assertEquals(uid, manager.user.uid)
        assertEquals(listOf("News", "Science"), homeTitles())
    }

    @Test
    fun aSignInLinkOpensTheAppSignedIn() {
        // The server keeps a token for the email when a link is requested, and the link built next
        // carries it with the URL-encoded email.
        api.requestMagicLink("cy@example.org").blockingFirst()
        val link = Uri.parse("https://www.newsapp.example/login?email=cy%40example.org&token=" + server.magicLinkToken("cy@example.org"))
        val view = Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
        // Checks, through the package manager, that the manifest routes the browsable link to
        // BranchLaunchActivity.
        assertEquals(BranchLaunchActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(view, 0)?.activityInfo?.name)
        val deepLink = Robolectric.buildActivity(BranchLaunchActivity::class.java, view).setup().get()
        // The intent that BranchLaunchActivity starts next is handed to AccountLoginActivity,
        // which must sign the user in from it.
        Robolectric.buildActivity(AccountLoginActivity::class.java, shadowOf(deepLink).nextStartedActivity).setup()
        runUntil { !manager.user.isAnonymous() }
        assertTrue(manager.user.getAccount("flipboard") != null)
    }

    /**
     * Native graphics mode is set so that Bitmap.compress writes a real PNG for the avatar upload.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun updateAccountSavesTheDetailsThePrivateFlagAndAnUploadedAvatar() {
        signedIn("di@example.org")
        val update = openFromHomeSettings("Update account", UpdateAccountActivity::class.java).get()
        update.findViewById<EditText>(ql.Id.update_account_name).setText("Di Ng")
        update.findViewById<EditText>(ql.Id.update_account_username).setText("di_ng")
        update.findViewById<EditText>(ql.Id.update_account_bio).setText("Reads maps")
        // A click on the container turns the private flag on, as the check below expects.
        update.findViewById<View>(ql.Id.update_account_private_container).performClick()

        // An 8 by 8 PNG in the cache directory serves as the picked image.
        val picture = java.io.File(update.cacheDir, "avatar.png")
        picture.outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        update.findViewById<View>(ql.Id.update_account_avatar).performClick()
        // The avatar tap starts an activity for a result; the test answers it with RESULT_OK and
        // the file's URI.
        val picker = shadowOf(update).nextStartedActivityForResult
        shadowOf(update).receiveResult(picker.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        update.findViewById<View>(ql.Id.update_account_action_bar_button).performClick()
        // The action bar button saves, and the screen finishes once the save is done.
        runUntil { update.isFinishing }

        val saved = api.loginWithEmail("di@example.org", "secret123", null).blockingFirst()
        // single() requires the account to have exactly one service.
        val account = saved.myServices.single()
        assertEquals(listOf("Di Ng", "di_ng", "Reads maps", true), listOf(account.name, account.screenname, account.description, account.privateAccount))
        // A new start has the updated account.
        manager.initialize()
        val stored = manager.user.getAccount("flipboard")!!.userService
        assertEquals(listOf("Di Ng", "di_ng", true), listOf(stored.name, stored.screenname, stored.privateAccount))
        // The uploaded avatar must be served from the server's /img/ path.
        assertTrue(account.profileImageUrl!!, account.profileImageUrl!!.startsWith(server.baseUrl + "/img/"))
    }

    @Test
    fun blockedUsersUnblockOnTheServerWhenTheScreenCloses() {
        // ed is created only to be blocked; fi becomes the app's user.
        val other = api.loginWithEmail("ed@example.org", "secret123", true).blockingFirst().userid
        signedIn("fi@example.org")
        api.blockUsers(listOf(other), "flipboard").blockingFirst()
        val screen = openFromHomeSettings("Blocked users", ManageBlockedUsersActivity::class.java)
        val blocked = screen.get()
        runUntil { descendants(blocked.window.decorView).any { it.id == ql.Id.mute_list_item_mute } }
        // Tapping the toggle on the only listed user unblocks it on the screen, while the server
        // call goes out when the screen closes.
        descendants(blocked.window.decorView).first { it.id == ql.Id.mute_list_item_mute }.performClick()
        // Back. On a device the request goes out after the screen is gone; the stand-in on this machine would answer first.
        val pending = java.util.concurrent.LinkedBlockingQueue<Runnable>()
        // Every io task is queued instead of run, so the request starts only after the activity is
        // destroyed; the handler is then reset so later io work runs normally.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { pending.add(it) } }
        blocked.finish()
        screen.pause().stop().destroy()
        RxJavaPlugins.setIoSchedulerHandler(null)
        // Each queued task runs on its own thread, and the test waits until the server's blocked
        // list is empty.
        pending.forEach { Thread(it).start() }
        runUntil { api.getBlockedUsers("flipboard").blockingFirst().items.isEmpty() }
        assertEquals(emptyList<String>(), api.getBlockedUsers("flipboard").blockingFirst().items.map { it.userID })
    }
}
