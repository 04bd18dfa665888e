/*
 * Runs one chat conversation screen. It builds a ConversationView and a presenter, forwards list,
 * composer, attachment, menu and scroll callbacks to the presenter, and shows what the presenter
 * publishes through event streams. Setup happens in onViewCreated: the arguments are read first,
 * then bindViews creates the view, then the presenter (which is handed that view), starts live
 * updates and sends any text queued before the presenter existed. The event streams are subscribed
 * in onResume and removed in onPause. onDestroyView restores the window flags captured in
 * onCreateView and tears things down in a fixed order. Opening an attachment depends on the
 * storage permission: it is opened, downloaded, or held until onActivityResultCode(3).
 */
package conversation.ui;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import util.SdkProvider;
import util.ViewUtils;

import app.util.StringUtils;

import app.resids.ColorIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.resids.ResourceIds;
import app.resids.StringIds;

import messages.Attachment;
import messages.AttachmentItem;
import messages.AttachmentRequest;
import messages.ContentItem;
import messages.Extra;
import messages.FaqItem;
import app.chat.FaqSuggestionMessage;
import messages.Label;
import app.chat.Message;
import messages.Notice;
import messages.SessionInfo;
import messages.Source;

import analytics.Tracker;
import core.LifecycleOwner;
import network.SecureUrlSigner;
import screens.ScreenListener;
import events.BooleanEvent;
import events.DualValueEvent;
import events.EventObserver;
import events.PairEvent;
import events.StringEvent;
import events.UpdateEvent;
import events.ValueEvent;
import model.ConversationEvent;
import model.ConversationItem;
import model.ReplyItem;
import permissions.PermissionManager;
import attachments.AttachmentHelper;
import attachments.AttachmentListener;
import http.HttpMethod;
import presenter.ConversationPresenter;
import presenter.MessageItem;
import signing.ParamsMapper;
import host.ConversationHost;
import host.MenuActions;
import host.SelectionMenu;
import urls.UrlBuilder;
import handlers.AttachmentHelperBase;
import media.MediaCache;
import layout.LayoutSpec;
import broadcast.ConversationSubscriber;
import broadcast.EventBus;
import account.Author;
import widgets.ScreenType;
import widgets.SnackbarUtils;

import java.security.GeneralSecurityException;
import java.util.Map;

public class ConversationFragment extends BaseConversationFragment implements
        ScreenListener,
        ConversationListener,
        ScrollStateListener.ScrollCallback,
        ConversationSubscriber,
        AttachmentListener {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated.
     */
    private final String unreadIndicatorKey = "should_show_unread_message_indicator";
    private final String savedStateKey = "si_instance_saved_state";
    protected ConversationView conversationView;
    private RecyclerView recyclerView;
    /**
     * Stays null when the fragment has no arguments; when arguments exist but lack "issueId",
     * getLong yields 0, so the presenter receives 0L rather than null.
     */
    protected Long issueId;
    /**
     * Passed to the presenter when it is created, then reset in bindViews; onAttach copies it from
     * the old view during a configuration change.
     */
    protected boolean scrollRestored;
    /**
     * True only from the end of bindViews until onDestroyView; while false, handleMenuAction
     * queues sends instead of calling the presenter.
     */
    private boolean presenterReady = false;

    private ScrollStateListener scrollListener;
    ConversationPresenter conversationPresenter;
    /**
     * Soft input mode the window had before onResume forced ADJUST_RESIZE; onPause puts it back.
     */
    private int softInputMode;
    /**
     * Window flags captured in onCreateView before fullscreen is turned off; onDestroyView
     * restores them.
     */
    private int windowFlags;
    /**
     * Together with attachmentType, copied into every attachment picker bundle; set by
     * onFaqSelected and cleared by onConversationStarted.
     */
    private String refersId;
    private int attachmentType;
    /**
     * Set when super.onAttach throws, so that onDetach skips marking the conversation UI closed.
     */
    private boolean attachFailed;
    /**
     * Attachment waiting for the storage permission request; onActivityResultCode(3) opens it once
     * and clears it.
     */
    private Attachment pendingAttachment;
    private boolean showConvHistory;
    /**
     * A send that arrived before the presenter was ready; bindViews replays pendingAuthor and
     * pendingText once and clears the flag.
     */
    private boolean hasPendingSend;
    private Author pendingAuthor;
    private String pendingText;

    /**
     * Subscribes one observer to each of the eleven presenter streams. Each observer casts the
     * event to the type that stream carries and pushes the value into conversationView, so a
     * stream emitting another event type would throw ClassCastException. onResume calls this, and
     * unobserveViewModel in onPause removes the same eleven streams.
     */
    private void observeViewModel() {
        LifecycleOwner lifecycleOwner = SdkProvider.getCore().getLifecycleOwner();
        conversationPresenter.getReplyTextEvents().subscribe(lifecycleOwner, new EventObserver() {
            @Override
            public void onChanged(Object event) {
                StringEvent se = (StringEvent) event;
                conversationView.setReplyText(se.getValue());
            }
        });
        conversationPresenter.getReplyEnabledEvents().subscribe(lifecycleOwner, new EventObserver() {
            @Override
            public void onChanged(Object event) {
                BooleanEvent be = (BooleanEvent) event;
                conversationView.setReplyEnabled(be.getValue());
            }
        });
        conversationPresenter.getFooterEvents().subscribe(lifecycleOwner, new EventObserver() {
            @Override
            public void onChanged(Object event) {
                PairEvent pe = (PairEvent) event;
                conversationView.updateFooter(pe.getFirst(), pe.getSecond());
            }
        });
        conversationPresenter.getReplyBoxEvents().subscribe(lifecycleOwner, new EventObserver() {
            @Override
            public void onChanged(Object event) {
                ValueEvent ve = (ValueEvent) event;
                conversationView.setReplyBoxVisibility(ve.getValue());
            }
        });
        conversationPresenter.getScrollJumperEvents().subscribe(lifecycleOwner, new EventObserver() {
            @Override
            public void onChanged(Object event) {
                DualValueEvent dve = (DualValueEvent) event;
                conversationView.updateScrollJumper(dve.getFirst(), dve.getSecond());
            }
        });
        conversationPresenter.getAttachmentButtonEvents().subscribe(lifecycleOwner, new EventObserver() {
            @Override
            public void onChanged(Object event) {
                UpdateEvent ue = (UpdateEvent) event;
                conversationView.setAttachmentButtonVisibility(ue.getValue());
            }
        });
        conversationPresenter.getConfirmationEvents().subscribe(lifecycleOwner, new EventObserver() {
            @Override
            public void onChanged(Object event) {
                UpdateEvent ue = (UpdateEvent) event;
                conversationView.showConfirmation(ue.getItems());
            }
        });
        conversationPresenter.getMessageListEvents().subscribe(lifecycleOwner, new EventObserver() {
            @Override
            public void onChanged(Object event) {
                UpdateEvent ue = (UpdateEvent) event;
                conversationView.updateMessages(ue.getItems());
            }
        });
        conversationPresenter.getSmartIntentEvents().subscribe(lifecycleOwner, new EventObserver() {
            @Override
            public void onChanged(Object event) {
                UpdateEvent ue = (UpdateEvent) event;
                conversationView.updateSmartIntents(ue.getItems(), ue.getValue());
            }
        });
        conversationPresenter.getOptionEvents().subscribe(lifecycleOwner, new EventObserver() {
            @Override
            public void onChanged(Object event) {
                UpdateEvent ue = (UpdateEvent) event;
                conversationView.updateOptions(ue.getItems());
            }
        });
        conversationPresenter.getReplyHintEvents().subscribe(lifecycleOwner, new EventObserver() {
            @Override
            public void onChanged(Object event) {
                StringEvent se = (StringEvent) event;
                conversationView.setReplyHint(se.getValue());
            }
        });
    }

    /**
     * The fragment itself is the listener, so picked or requested attachments come back through
     * onAttachmentPicked and onAttachmentRequested.
     */
    private AttachmentHelperBase createAttachmentHelper() {
        return new AttachmentHelper(getContext(), this, getConversationHost().getLaunchOptions());
    }

    /**
     * Clears any older pending attachment first, so a late permission result cannot open a stale
     * one. When add is false the permission check is skipped and the attachment opens directly.
     * Otherwise AVAILABLE opens it through the presenter, UNAVAILABLE falls back to a system
     * download, and REQUESTABLE stores it and requests the permission. Any other result does
     * nothing.
     */
    private void attachWithStoragePermission(boolean add, Attachment attachment) {
        pendingAttachment = null;
        if (add) {
            PermissionManager permissionManager = SdkProvider.getPlatform().getPermissionManager();
            switch (permissionManager.checkPermission(PermissionManager.PermissionType.WRITE_STORAGE)) {
                case AVAILABLE:
                    conversationPresenter.openAttachment(attachment);
                    break;
                case UNAVAILABLE:
                    downloadFile(attachment.url, attachment.contentType, attachment.isSecure);
                    break;
                case REQUESTABLE:
                    pendingAttachment = attachment;
                    requestWritePermission(true);
            }
        } else {
            conversationPresenter.openAttachment(attachment);
        }
    }

    /**
     * Signs the URL's GET parameters through UrlBuilder using a SecureUrlSigner. If signing or
     * building throws anything, the error is logged and the unsigned URL is returned, so the
     * download still proceeds with the original address.
     */
    private String buildSecureUrl(String unsecureUrl) {
        String secureUrl;
        try {
            final SecureUrlSigner signer = new SecureUrlSigner(SdkProvider.getCore().getLifecycleOwner(), SdkProvider.getPlatform(), unsecureUrl);
            secureUrl = UrlBuilder.build(unsecureUrl, new ParamsMapper() {
                @Override
                public Map<String, String> map(Map<String, String> params) throws GeneralSecurityException {
                    return signer.sign(HttpMethod.GET, params);
                }
            }).toString();
        } catch (Exception e) {
            Log.e("ChatSdk_ConvalFrag", "Error while creating secure url: " + unsecureUrl);
            secureUrl = unsecureUrl;
        }

        return secureUrl;
    }

    // Looks through at most five parent fragments for a dialog window.
    private Window resolveWindow() {
        Fragment fragment = getParentFragment();
        // The post-decrement lets the loop body run at most five times: the counter tests 5, 4, 3,
        // 2, 1 and stops at 0. A DialogFragment whose dialog is null is passed over and the search
        // moves up.
        int traversalCount = 5;
        while (traversalCount-- > 0 && fragment != null) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null) {
                    return dialog.getWindow();
                }
            }
            fragment = fragment.getParentFragment();
        }
        // Reached when no dialog is found within five levels or the parent chain ends first.
        return getActivity().getWindow();
    }

    public static ConversationFragment newInstance(Bundle args) {
        ConversationFragment conversationalFragment = new ConversationFragment();
        conversationalFragment.setArguments(args);
        return conversationalFragment;
    }

    private void unobserveViewModel() {
        conversationPresenter.getReplyTextEvents().unsubscribe();
        conversationPresenter.getReplyEnabledEvents().unsubscribe();
        conversationPresenter.getFooterEvents().unsubscribe();
        conversationPresenter.getReplyBoxEvents().unsubscribe();
        conversationPresenter.getConfirmationEvents().unsubscribe();
        conversationPresenter.getScrollJumperEvents().unsubscribe();
        conversationPresenter.getAttachmentButtonEvents().unsubscribe();
        conversationPresenter.getMessageListEvents().unsubscribe();
        conversationPresenter.getSmartIntentEvents().unsubscribe();
        conversationPresenter.getOptionEvents().unsubscribe();
        conversationPresenter.getReplyHintEvents().unsubscribe();
    }

    /**
     * Returns silently when the system has no DownloadManager. Only https sources are signed. The
     * notification stays visible while the download runs and after it completes, and the snackbar
     * appears only while the fragment is not detached.
     */
    private void downloadFile(String url, String type, boolean srcHttps) {
        DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

        if (dm == null) return;

        if (srcHttps) {
            url = buildSecureUrl(url);
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType(type);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        dm.enqueue(request);

        if (!isDetached()) {
            SnackbarUtils.show(getView(), StringIds.downloadStarted, -1);
        }
    }

    @Override
    public void onAttachmentClicked(final FaqSuggestionMessage message, final String publishId, final String language) {
        getSelectionMenu().show(publishId, language, message.title,
                new SelectionMenu.SelectionCallback() {
                    @Override
                    public void onSelected(String value) {
                        conversationPresenter.handleFaqSelection(message, value, publishId);
                    }
                });
    }

    @Override
    protected void onActivityResultCode(int resultCode) {
        // Code 2 reopens the attachment picker with the current mode, refersId and type. Code 3
        // opens the attachment held by attachWithStoragePermission exactly once. Every other code
        // is ignored.
        switch (resultCode) {
            case 2:
                Bundle bundle = new Bundle();
                bundle.putInt("key_attachment_mode", attachmentMode());
                bundle.putString("key_refers_id", refersId);
                bundle.putInt("key_attachment_type", attachmentType);
                getConversationHost().openAttachmentPicker(bundle);
                break;
            case 3:
                if (pendingAttachment != null) {
                    conversationPresenter.openAttachment(pendingAttachment);
                    pendingAttachment = null;
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // The host may be absent, so progress is forwarded only when getConversationHost() returns
        // one.
        ConversationHost host = getConversationHost();
        if (host != null) {
            host.onProgressChanged(progress);
        }
    }

    @Override
    public void onPageLoaded() {
        ConversationHost host = getConversationHost();
        if (host != null) {
            host.onPageLoaded();
        }
    }

    /**
     * Only SEND is handled, and it always reports true. Before the presenter is ready, the author
     * and text are stored for bindViews to send, and only the latest pair is kept: two sends
     * arriving before readiness leave just the second.
     */
    public boolean handleMenuAction(MenuActions.MenuAction action, Author author, String text) {
        switch (action) {
            case SEND:
                if (presenterReady && conversationPresenter != null) {
                    conversationPresenter.sendTextMessage(author, text);
                } else {
                    pendingAuthor = author;
                    pendingText = text;
                    hasPendingSend = true;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Must run before createPresenter, because the presenter is built with conversationView.
     * getView() already returns the inflated root here, since bindViews is called from
     * onViewCreated.
     */
    protected void createScrollHelper(RecyclerView view, View overlay, View disclaimer, View ratingView) {
        conversationView = new ConversationView(
                getContext(),
                resolveWindow(),
                view,
                getView(),
                overlay,
                SdkProvider.getCore().getUiConfig().isAvatarEnabled(),
                SdkProvider.getCore().getUiConfig().isTimestampEnabled(),
                disclaimer,
                ratingView,
                getConversationHost(),
                createAttachmentHelper(),
                this);
    }

    protected void bindViews(View rootView) {
        recyclerView = rootView.findViewById(ResourceIds.messageList);
        View composerView = rootView.findViewById(ResourceIds.replyBox);
        View bannerView = rootView.findViewById(ResourceIds.banner);
        View scrollHintView = rootView.findViewById(ResourceIds.scrollHint);
        View faqButton = rootView.findViewById(ResourceIds.faqButton);
        ViewUtils.setTintedBackground(getContext(), faqButton, ColorIds.faqButtonBackground, DrawableIds.faqButtonTint);

        createScrollHelper(recyclerView, composerView, bannerView, scrollHintView);

        // Needs conversationView and scrollRestored set above. scrollRestored is reset only after
        // the presenter has received it.
        createPresenter();
        conversationView.initialize();
        scrollRestored = false;
        conversationPresenter.startLiveUpdates();
        // Marks the presenter ready before flushing, so any later SEND goes straight to the
        // presenter instead of being queued.
        presenterReady = true;
        if (hasPendingSend) {
            conversationPresenter.sendTextMessage(pendingAuthor, pendingText);
            hasPendingSend = false;
        }

        rootView.findViewById(ResourceIds.resolutionYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conversationPresenter.answerResolutionQuestion(true);
            }
        });

        rootView.findViewById(ResourceIds.resolutionNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is switched back to the reply box before the presenter learns the
                // answer was no.
                conversationView.hideConfirmation();
                conversationView.showReplyBox();
                conversationPresenter.answerResolutionQuestion(false);
            }
        });

        final ImageButton downArrowButton = (ImageButton) rootView.findViewById(ResourceIds.scrollDownButton);
        ViewUtils.setTintedBackground(getContext(), downArrowButton, ColorIds.scrollDownBackground, DrawableIds.scrollDownBackgroundTint);
        ViewUtils.tintDrawable(getContext(), downArrowButton.getDrawable(), DrawableIds.scrollDownIconTint);
        downArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conversationPresenter.handleScrollDownClick();
            }
        });
        // new Handler() binds to the looper of the calling thread, the main thread during
        // onViewCreated, so scroll callbacks are posted there.
        scrollListener = new ScrollStateListener(
                new Handler(), this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * True when either the view or the presenter consumed the back press; the presenter is asked
     * only when the view returns false.
     */
    public boolean hasUnreadContent() {
        return conversationView.handleBackPress() || conversationPresenter.handleBackPress();
    }

    public void onKeyboardShown() {
        // The keyboard can be shown or hidden before bindViews creates the presenter, hence the
        // null check.
        if (conversationPresenter != null) {
            conversationPresenter.startLiveUpdates();
        }
    }

    public void onKeyboardHidden() {
        if (conversationPresenter != null) {
            conversationPresenter.stopLiveUpdates();
        }
    }

    /**
     * Makes the selected FAQ the referenced item, with type 1, clears any earlier attachment and
     * opens the picker using the same bundle keys as onActivityResultCode and
     * onAttachmentTypeChanged.
     */
    @Override
    public void onFaqSelected(FaqItem faqItem) {
        refersId = faqItem.id;
        attachmentType = 1;
        conversationPresenter.resetAttachment();

        Bundle bundle = new Bundle();
        bundle.putInt("key_attachment_mode", attachmentMode());
        bundle.putString("key_refers_id", refersId);
        bundle.putInt("key_attachment_type", attachmentType);
        getConversationHost().openAttachmentPicker(bundle);
    }

    @Override
    public void onAttachmentTypeChanged(int type) {
        // Unlike onFaqSelected, this keeps the current refersId and only replaces the type.
        attachmentType = type;
        Bundle bundle = new Bundle();
        bundle.putInt("key_attachment_mode", attachmentMode());
        bundle.putString("key_refers_id", refersId);
        bundle.putInt("key_attachment_type", attachmentType);
        getConversationHost().openAttachmentPicker(bundle);
    }

    @Override
    public void onItemLongClick(View message, int position) {
        getConversationHost().openContextMenu(message, position);
    }

    @Override
    public void onAttach(Context context) {
        // An exception from super.onAttach is logged and flagged rather than rethrown, and the
        // rest of the method is skipped.
        try {
            super.onAttach(context);
        } catch (Exception ex) {
            Log.e("ChatSdk_ConvalFrag", "Caught exception in ConversationalFragment.onAttach()", ex);
            attachFailed = true;
            return;
        }
        // When isConfigurationChanging() reports true, the scroll-restored state of the previous
        // view is carried into the next presenter creation.
        if (isConfigurationChanging()) {
            if (conversationView != null) {
                scrollRestored = conversationView.isScrollRestored();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flags are saved before any change, so onDestroyView can return the window to its
        // earlier fullscreen state.
        windowFlags = getActivity().getWindow().getAttributes().flags;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View v = inflater.inflate(LayoutIds.conversationFragment, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        // The presenter exists only if bindViews ran, so release is skipped otherwise.
        if (conversationPresenter != null) {
            conversationPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // setFlags uses the saved flags as both value and mask, so only bits that were set before
        // are set again. For example, FLAG_FULLSCREEN cleared in onCreateView returns if it was
        // set originally. FORCE_NOT_FULLSCREEN is cleared explicitly because the mask would not
        // touch it if it was not set originally.
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            Window window = getActivity().getWindow();
            window.setFlags(windowFlags, windowFlags);
        }
        // From here on, SEND requests queue again. View listeners are unregistered before the
        // presenter and view are torn down, and the scroll listener is removed before recyclerView
        // is dropped.
        presenterReady = false;
        conversationPresenter.setScrollPosition(-1);
        conversationView.unregisterListeners();
        conversationPresenter.onViewDestroyed();
        conversationView.destroy();
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView = null;
        MediaCache.getInstance().clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (attachFailed) {
            super.onDetach();
            return;
        }
        // A configuration change recreates the screen, so only a real detach marks the
        // conversation UI as closed.
        if (!isConfigurationChanging()) {
            SdkProvider.getCore().getConversationManager().setUiClosed(true);
        }
        super.onDetach();
    }

    /**
     * Reverses onResume: the event bus is unregistered, the saved soft input mode restored, and
     * all presenter streams unsubscribed before the presenter is told the screen paused.
     */
    @Override
    public void onPause() {
        EventBus.getInstance(SdkProvider.getContext()).unregister(this);
        getActivity().getWindow().setSoftInputMode(softInputMode);
        conversationView.pause();
        unobserveViewModel();
        conversationPresenter.onScreenPaused();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The streams are observed before the presenter is refreshed or resumed. The refresh is
        // skipped during a configuration change. The soft input mode is saved before ADJUST_RESIZE
        // is forced, so onPause can restore it.
        super.onResume();
        observeViewModel();
        if (!isConfigurationChanging()) {
            conversationPresenter.refreshConversation();
        }
        conversationPresenter.onScreenResumed();
        softInputMode = getActivity().getWindow().getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        EventBus.getInstance(SdkProvider.getContext()).register(this);
        SdkProvider.getCore().getTracker().startSession();
        SdkProvider.getCore().getTracker().setSource(Tracker.ConversationSource.CONVERSATION);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The unread flag is always written, but the presenter state only when non-null, which is
        // why onViewCreated checks containsKey before reading it.
        outState.putBoolean(unreadIndicatorKey, conversationPresenter.shouldShowUnreadIndicator());
        final model.SavedState savedState = conversationPresenter.getSavedState();
        if (savedState != null) {
            outState.putSerializable(savedStateKey, savedState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Null or empty text counts as no text; any earlier reply error is cleared on every
        // change.
        conversationView.clearReplyError();
        boolean hasText = s != null && !StringUtils.isEmpty(s.toString());
        conversationPresenter.setReplyTextPresent(hasText);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The arguments must be read before bindViews, because createPresenter consumes issueId
        // and showConvHistory.
        Bundle args = getArguments();
        boolean isNewConversation = false;
        if (args != null) {
            issueId = args.getLong("issueId");
            showConvHistory = args.getBoolean("show_conv_history");
            isNewConversation = args.getBoolean("create_new_pre_issue");
        }
        bindViews(view);
        super.onViewCreated(view, savedInstanceState);
        // Restores state only after bindViews, since the presenter must exist.
        if (savedInstanceState != null) {
            boolean showIndicator = savedInstanceState.getBoolean(unreadIndicatorKey);
            conversationPresenter.setShowUnreadIndicator(showIndicator);
            if (savedInstanceState.containsKey(savedStateKey)) {
                model.SavedState savedState = (model.SavedState) savedInstanceState.getSerializable(savedStateKey);
                conversationPresenter.restoreState(savedState);
            }
        }
        // A pre-issue is created only on a fresh start; when the fragment is rebuilt from saved
        // state, none is created again.
        if (isNewConversation && savedInstanceState == null) {
            conversationPresenter.createPreIssue();
        }
        Log.d("ChatSdk_ConvalFrag", "Now showing conversation screen");

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, final String text) {
        // The copy entry is offered only for non-empty text.
        if (!StringUtils.isEmpty(text)) {
            menu.add(Menu.NONE, 0, 0, StringIds.copy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    copyToClipboard(text);
                    return true;
                }
            });
        }
    }

    @Override
    public void onConversationStarted() {
        // A new conversation drops the FAQ reference and the attachment selection, then puts the
        // presenter's pending reply back into the composer.
        refersId = null;
        conversationPresenter.resetAttachment();
        conversationView.restoreReply(conversationPresenter.getPendingReply());
    }

    @Override
    public void onMessageTyped(CharSequence s) {
        conversationView.handleReplyEdited();
        conversationPresenter.handleReplyTextChanged(s);
    }

    @Override
    public void onDismissRequested() {
        conversationPresenter.handleDismissRequest();
    }

    @Override
    public void onFaqOpened(String id, Message message) {
        conversationPresenter.openFaq(id, message);
    }

    @Override
    public void onConversationItemClicked(ConversationItem conversationItem) {
        conversationPresenter.handleConversationItemClick(conversationItem);
    }

    @Override
    public void onScrolledDown() {
        conversationPresenter.handleScrolledToBottom();
    }

    @Override
    protected String screenTitle() {
        return getString(StringIds.conversationTitle);
    }

    @Override
    public void onMessageRead(Message message) {
        conversationPresenter.handleMessageRead(message);
    }

    @Override
    protected ScreenType screenSource() {
        return ScreenType.CONVERSATION;
    }

    @Override
    public void onConversationEvent(ConversationEvent event) {
        conversationPresenter.handleConversationEvent(event);
    }

    @Override
    public void onRefreshRequested() {
        conversationPresenter.handleRefresh();
    }

    @Override
    public void onNewIssue() {
        conversationPresenter.startNewConversation();
    }

    /**
     * Subclasses may override this; the value is only copied into attachment picker bundles.
     */
    protected int attachmentMode() {
        return 3;
    }

    @Override
    public void onSubmitClicked() {
        getConversationHost().submitConversation();
    }

    protected void createPresenter() {
        // Creates the presenter with the current view and arguments; bindViews calls this after
        // conversationView exists.
        conversationPresenter = SdkProvider.getCore().createConversationPresenter(showConvHistory, issueId, conversationView, scrollRestored);
    }

    @Override
    public void onScrollToEnd() {
        conversationPresenter.handleScrollToEnd();
    }

    @Override
    public void onLinkSelected(String link) {
        conversationPresenter.openLink(link);
    }

    @Override
    public void onRetry() {
        getSelectionMenu().dismiss();
    }

    @Override
    public void onReplySelected(ReplyItem replyItem) {
        conversationPresenter.handleReplySelected(replyItem);
    }

    @Override
    public void onScrollSettled() {
        conversationPresenter.handleScrollSettled();
    }

    @Override
    public void onMessageSent(MessageItem messageItem, boolean longPressed) {
        conversationPresenter.handleMessageSent(messageItem, longPressed);
    }

    @Override
    public void onEditStarted() {
        conversationPresenter.handleEditStarted();
    }

    @Override
    public void onCancelled() {
        conversationPresenter.handleCancel();
    }

    @Override
    public void onPickerOpened() {
        conversationPresenter.handlePickerOpened();
    }

    @Override
    public void onLabelClicked(Label label) {
        conversationPresenter.handleLabelClick(label);
    }

    @Override
    public void onOptionSelected(int index, String text) {
        conversationPresenter.handleOptionSelected(index, text);
    }

    @Override
    public void onEmptyStateAction() {
        conversationPresenter.handleEmptyStateAction();
    }

    @Override
    public void onSessionInfoReceived(SessionInfo sessionInfo) {
        conversationPresenter.handleSessionInfo(sessionInfo);
    }

    @Override
    public void onFlagsChanged(Map<String, Boolean> flags) {
        // Menu visibility flags go to the host's menu controller, not the presenter.
        getConversationHost().getMenuController().updateMenuItems(flags);
    }

    @Override
    public void onTextSubmitted(String text) {
        conversationPresenter.submitText(text);
    }

    @Override
    public void onScrolledToTop() {
        conversationPresenter.handleScrolledToTop();
    }

    @Override
    public void onMessageLongPressed(Message message) {
        conversationPresenter.handleMessageLongPress(message);
    }

    @Override
    public void onScrolledUp() {
        conversationPresenter.handleScrolledUp();
    }

    @Override
    public void onExtraChanged(int itemIndex, Extra extra) {
        conversationPresenter.handleExtraChanged(itemIndex, extra);
    }

    @Override
    public void onContentSelected(ContentItem item) {
        conversationPresenter.handleContentSelected(item);
    }

    @Override
    public void onListRefreshed() {
        conversationPresenter.handleListRefreshed();
    }

    @Override
    public void onLayoutChanged(Source source, LayoutSpec.Mode layoutMode, boolean primary) {
        conversationPresenter.handleLayoutChanged(source, layoutMode, primary);
    }

    @Override
    public void onStateRequested() {
        // The presenter's handleBackPress result is ignored here, unlike in hasUnreadContent.
        conversationPresenter.handleBackPress();
    }

    @Override
    public void onAttachmentPicked(AttachmentItem item) {
        // Picked attachments always go through the storage permission path.
        attachWithStoragePermission(true, item);
    }

    @Override
    public void onTextEntered(String text) {
        conversationPresenter.handleTextEntered(text);
    }

    @Override
    public void onExtraSelected(Extra extra) {
        conversationPresenter.handleExtraSelected(extra);
    }

    @Override
    public void onAttachmentRequested(AttachmentRequest request) {
        // The permission check applies only when the request is downloadable; otherwise the
        // attachment opens directly.
        attachWithStoragePermission(request.isDownloadable(), request);
    }

    @Override
    public void onNoticeShown(Notice notice) {
        conversationPresenter.handleNotice(notice);
    }

    @Override
    public void onTapped() {
        conversationPresenter.handleTap();
    }

    @Override
    public void onMenuOpened() {
        conversationPresenter.handleMenuOpened();
    }
}
