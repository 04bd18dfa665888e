/*
 * Callbacks, added to ScreenListener, through which conversation components report loading
 * progress, sends, menu flags, attachment type changes, typing and new conversations to the
 * fragment that implements them.
 */
package conversation.ui;

import screens.ScreenListener;
import presenter.MessageItem;

import java.util.Map;

public interface ConversationListener extends ScreenListener {

    void onNewIssue();

    void onProgressChanged(int progress);

    void onPageLoaded();

    void onScrollToEnd();

    void onLinkSelected(String link);

    void onRetry();

    void onMessageSent(MessageItem messageItem, boolean longPress);

    void onFlagsChanged(Map<String, Boolean> flags);

    void onAttachmentTypeChanged(int attachment);

    void onTextChanged(CharSequence s, int start, int before, int count);

    void onConversationStarted();

}
