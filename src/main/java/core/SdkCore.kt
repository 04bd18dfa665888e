package core

import analytics.Tracker
import android.content.Context
import app.account.User
import app.domain.Domain
import app.platform.Platform
import app.uiconfig.UiConfig
import conversation.ui.ConversationView
import presenter.ConversationPresenter
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The support chat as the app set it up: its device services ([platform]), app-level services
 * ([domain]), the signed-in chat [user], the [executor] requests run on, and the [smartIntents]
 * offered before a conversation has messages. It makes the conversation screen's presenters.
 */
class SdkCore @JvmOverloads constructor(
    context: Context,
    val platform: Platform,
    val domain: Domain,
    val user: User,
    val executor: Executor = Executors.newSingleThreadExecutor(),
    val smartIntents: List<String> = emptyList()
) {
    val context: Context = context.applicationContext
    val lifecycleOwner = LifecycleOwner()
    val conversationManager = ConversationManager(this.context, domain, platform, executor)
    val tracker = Tracker(domain.analyticsManager)

    val uiConfig: UiConfig get() = domain.appConfig.uiConfig

    /**
     * A presenter for [view] showing the conversation with local id [issueId] (null or 0: the
     * latest), with earlier conversations above it when [showConvHistory].
     */
    fun createConversationPresenter(showConvHistory: Boolean, issueId: Long?, view: ConversationView, scrollRestored: Boolean): ConversationPresenter {
        conversationManager.isUiClosed = false
        return ConversationPresenter(this, conversationManager.conversation(issueId), showConvHistory, view, scrollRestored)
    }
}
