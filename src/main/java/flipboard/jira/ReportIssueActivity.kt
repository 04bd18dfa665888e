/*
 * Collects a bug or task report from the user, files it through the issue-tracker API, and then
 * uploads diagnostic attachments under the new issue's key. The companion start method packs the
 * section id, the page items as JSON, the source URL, the current URL and a screenshot URI into
 * intent extras, and onCreate reads them back while wiring up the form. Text typed in the reporter
 * field flows through searchUsers into showUserSuggestions, and picking a user calls bindReporter,
 * which also remembers the choice. Send runs validateForm, then buildIssue, then submitIssue, in
 * that order. The private selection fields carry the form's choices between these steps.
 */
package flipboard.jira

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.TransactionTooLargeException
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.net.toFile
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.TextInputLayout
import flipboard.activities.FlipboardActivity
import flipboard.gui.bindString
import flipboard.gui.bindView
import flipboard.io.RequestLog
import flipboard.io.SectionRefresher
import flipboard.jira.model.Field
import flipboard.jira.model.Issue
import flipboard.jira.model.IssueFields
import flipboard.jira.model.User
import flipboard.model.FeedItem
import flipboard.model.RequestLogEntry
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.sharedPreferences as globalSharedPrefs
import flipboard.service.globalUserSharedPrefs
import app.cache.Logger
import app.cache.bindTo
import app.cache.setTitleRes
import app.cache.setUpperCaseTitle
import flipboard.gui.Toaster
import helpers.with
import json.JsonUtil.fromJson
import json.JsonUtil.toJson
import rx.DefaultCompletableSubscriber
import rx.DefaultSubscriber
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import res.DrawableResources
import res.Id
import res.Layout
import res.StringResources
import util.ContextUtils
import util.applySchedulers
import util.getDrawableCompat
import util.observeOnMain
import util.toRequestPart
import util2.ClipboardUtils.copyToClipboard
import wn.m_2
import io.reactivex.rxjava3.core.ObservableSource
import java.util.concurrent.TimeUnit

/**
 * The area and issue-type fields are read-only dropdowns, so the chosen values are kept in the
 * private vars below rather than read from the views; validateForm and buildIssue read them from
 * there.
 */
class ReportIssueActivity : FlipboardActivity() {
    private val reporterTextInputLayout: TextInputLayout by bindView(Id.reporter_text_input_layout)
    private val reporterAutoCompleteTextView: AutoCompleteTextView by bindView(Id.reporter_auto_complete_text_view)
    private val reporterChipGroup: ViewGroup by bindView(Id.reporter_chip_group)
    private val areaTextInputLayout: TextInputLayout by bindView(Id.area_text_input_layout)
    private val areaAutoCompleteTextView: AutoCompleteTextView by bindView(Id.area_auto_complete_text_view)
    private val issueTypeAutoCompleteTextView: AutoCompleteTextView by bindView(Id.issue_type_auto_complete_text_view)
    private val summaryTextInputLayout: TextInputLayout by bindView(Id.summary_text_input_layout)
    private val summaryTextView: TextView by bindView(Id.summary_text_view)
    private val descriptionTextInputLayout: TextInputLayout by bindView(Id.description_text_input_layout)
    private val descriptionTextView: TextView by bindView(Id.description_text_view)
    private val screenshotImageView: ImageView by bindView(Id.screenshot_image_view)
    private val backButton: View by bindView(Id.back_button)
    private val sendButton: View by bindView(Id.send_button)
    /**
     * Error text that validateForm sets on every required field left empty.
     */
    private val requiredMessage by bindString(StringResources.report_issue_required_field)

    /**
     * Resolved from the section id extra; it stays null when no id was passed or the lookup yields
     * null. In that case buildIssue adds no partner or feed ID lines and submitIssue passes null
     * for the section attachment.
     */
    private var currentSection: Section? = null
    /**
     * Set by bindReporter and cleared by the chip's close icon; validateForm and buildIssue both
     * require it to be non-null.
     */
    private var selectedReporter: User? = null
    /**
     * Set only by a click in the area dropdown; it decides which issue types are offered and which
     * component and labels the issue gets.
     */
    private var selectedProject: JiraProject? = null
    /**
     * submitIssue turns this into a file with androidx toFile, which accepts only file-scheme
     * URIs.
     */
    private var screenshotUri: Uri? = null
    /**
     * Defaults to BUG, and setupIssueTypes falls back to BUG whenever the current choice is not
     * offered.
     */
    private var selectedIssueType: IssueType = IssueType.BUG

    override fun getPageId(): String = "report_issue"

    override fun onPageItemsChanged(section: Section?, items: List<FeedItem>?) {}

    /**
     * Never closes directly; the activity finishes only from the dialog's positive button. The
     * toolbar back button also routes here.
     */
    override fun onBackPressed() {
        qa.b_2(this)
                .setTitleRes(StringResources.report_issue_discard_title)
                .f(StringResources.report_issue_discard_message)
                .setPositiveButton(StringResources.report_issue_discard) { _, _ -> finish() }
                .setNegativeButton(StringResources.report_issue_discard_cancel, null)
                .setCancelable(false)
                .show()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, section: Section?, items: List<FeedItem>?, current: String?, screenshotUri: Uri?) {
            val intent = Intent(context, ReportIssueActivity::class.java)

            intent.putExtra("extra_current_section_id", section?.sectionId)
            intent.putExtra("extra_items_on_page", items?.let {
                if (it.size == 1) {
                    toJson(it[0])
                } else {
                    toJson(it)
                }
            })

            // The source URL is sent only when exactly one item is on the page; with zero or
            // several items it is null, and buildIssue then omits the Source URL line.
            intent.putExtra("extra_source_url", items?.takeIf { it.size == 1 }?.get(0)?.sourceURL)
            intent.putExtra("extra_aml_url", current)
            intent.putExtra("extra_screenshot_uri", screenshotUri)

            // Retry without the page items if the intent is too large.
            try {
                context.startActivity(intent)
            } catch (e: TransactionTooLargeException) {
                // Only the page-items extra is dropped, so the issue is still filed without that
                // attachment. If this second start also throws, the exception propagates to the
                // caller.
                intent.removeExtra("extra_items_on_page")
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        defaultBehaviorEnabled = false
        // The section is found by id in the user state rather than passed in, because intent
        // extras carry only the id.
        currentSection = intent.getStringExtra("extra_current_section_id")?.let { FlipboardManager.instance.userState.getSectionById(it) }

        setContentView(Layout.activity_report_issue)
        backButton.setOnClickListener { onBackPressed() }

        // Each value emitted for the reporter field is handed to searchUsers, and the resulting
        // user list is passed to showUserSuggestions on the main thread.
        lj.a_2.b(reporterAutoCompleteTextView)
                .n(500, TimeUnit.MILLISECONDS)
                .O { searchUsers(it) }
                .observeOnMain()
                .E { showUserSuggestions(it) }
                .bindTo(this)
                .d(DefaultSubscriber())

        // Restores the last chosen reporter. Passing true stops bindReporter from writing back the
        // preference it was just read from.
        val previousSelectedReporter = globalSharedPrefs.getString("pref_key_previous_selected_reporter", null)?.let { fromJson(it, User::class.java) }
        if (previousSelectedReporter != null) {
            bindReporter(previousSelectedReporter, true)
        }

        // The display names keep the order of JiraProject.values(), so the click index below maps
        // back to the same enum entry.
        val projects = JiraProject.values().map { it.displayName }
        areaAutoCompleteTextView.setAdapter(ArrayAdapter(this, Layout.report_issue_dropdown_item, projects))
        areaAutoCompleteTextView.setOnItemClickListener { _, _, idx, _ ->
            areaTextInputLayout.error = null

            // Picking an area can change the allowed issue types, so the type list is rebuilt
            // right away.
            selectedProject = JiraProject.values()[idx]
            setupIssueTypes()
        }
        // TYPE_NULL blocks typing, so the field only takes dropdown picks; the focus listener
        // hides any keyboard that is already open.
        areaAutoCompleteTextView.inputType = InputType.TYPE_NULL
        areaAutoCompleteTextView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ContextUtils.hideKeyboard(areaAutoCompleteTextView)
            }
        }

        issueTypeAutoCompleteTextView.inputType = InputType.TYPE_NULL
        issueTypeAutoCompleteTextView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ContextUtils.hideKeyboard(issueTypeAutoCompleteTextView)
            }
        }
        // On first run selectedProject is null, so this shows BUG with the BUG and TASK choices.
        setupIssueTypes()

        // Clears the error set by validateForm as soon as the user edits the field, so stale
        // errors don't linger.
        summaryTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                summaryTextInputLayout.error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        descriptionTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                descriptionTextInputLayout.error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The screenshot is optional; without it the preview stays empty and screenshotUri stays
        // null.
        intent.getParcelableExtra<Uri>("extra_screenshot_uri")?.let { uri ->
            screenshotUri = uri
            screenshotImageView.setImageURI(uri)
        }
        // buildIssue runs only after validation passes, because it calls checkNotNull on the
        // reporter and the project.
        sendButton.setOnClickListener {
            if (validateForm()) {
                val issue = buildIssue()
                submitIssue(issue)
            }
        }
    }

    /**
     * Shows the chosen user as a single chip in place of typed text. The field is made
     * non-focusable and set to a space while the chip is shown; the close icon restores
     * focusability, clears the text, and forgets the reporter both in memory and in preferences.
     */
    private fun bindReporter(reporter: User, restoring: Boolean = false) {
        selectedReporter = reporter
        if (!restoring) {
            // Remembered for the next launch; skipped when restoring so the value read in onCreate
            // is not written back.
            globalSharedPrefs.edit().putString("pref_key_previous_selected_reporter", reporter.toString()).apply()
        }
        reporterTextInputLayout.error = null
        ContextUtils.hideKeyboard(reporterTextInputLayout)
        reporterAutoCompleteTextView.isFocusable = false
        reporterAutoCompleteTextView.setText(" ")
        val reporterChip: Chip = Chip(this)
        // The 48x48 avatar key matches the 48 by 48 bitmap requested below. A missing or blank URL
        // falls back to the placeholder drawable.
        val iconUrl: String? = reporter.avatarUrls.get("48x48")
        if (iconUrl != null && !iconUrl.isBlank()) {
            with(this)
                    .load(iconUrl)
                    .circleCrop()
                    .bitmap(48, 48)
                    .observeOnMain()
                    .E { icon: Bitmap ->
                        reporterChip.chipIcon = BitmapDrawable(reporterChip.resources, icon)
                    }
                    .bindTo(reporterChip)
                    .d(DefaultSubscriber())
        } else {
            reporterChip.chipIcon = getDrawableCompat(DrawableResources.avatar_placeholder)
        }
        reporterChip.text = reporter.displayName
        reporterChip.isCloseIconVisible = true
        // Undoes bindReporter so validateForm will flag the reporter again until a new user is
        // picked.
        reporterChip.setOnCloseIconClickListener {
            selectedReporter = null
            globalSharedPrefs.edit().remove("pref_key_previous_selected_reporter").apply()
            reporterChipGroup.removeView(reporterChip)
            reporterAutoCompleteTextView.isFocusableInTouchMode = true
            reporterAutoCompleteTextView.setText(null)
        }
        // Removing all views first keeps at most one chip, even when a reporter is picked again
        // over a restored one.
        reporterChipGroup.removeAllViews()
        reporterChipGroup.addView(reporterChip)
    }

    /**
     * The lambda after createIssue stores the returned key in issueKey and calls addAttachments
     * with that key, so every attachment is filed under the issue just created. The later lambdas
     * call showSubmitting, showSuccessDialog with issueKey, showSubmitError and hideProgress.
     */
    private fun submitIssue(issue: Issue) {
        val companion: FlipboardManager = FlipboardManager.instance
        var issueKey: String? = null
        companion.jira.api.createIssue(issue)
                .applySchedulers()
                .S { response ->
                    issueKey = response.key
                    // The list is taken once, capped at its first 200 entries, so the full request
                    // log and the ad-request subset below come from the same entries.
                    val logSnapshot: List<RequestLogEntry> = RequestLog.entries().take(200)

                    // Parts are positional. Each source that is null, or whose JSON is null,
                    // passes null in its slot. The section part bundles follow, fetch and end
                    // flags with its toc, meta, sidebar and items. Logcat falls back to an empty
                    // string, so a text part is always built.
                    companion.jira.api.addAttachments(
                            response.key,
                            toJson(companion.userInfo)?.toRequestPart(),
                            currentSection?.let { section -> toJson(mapOf(
                                    "inUserToc" to section.isFollowed,
                                    "loading" to section.isFetching,
                                    "EOF" to section.reachedEnd,
                                    "actionRefresh" to !section.preferCachedItems,
                                    "toc_data" to section.tocSection,
                                    "meta" to section.meta,
                                    "sidebar" to section.sidebarGroups,
                                    "items" to section.items
                            ))?.toRequestPart()
                            },
                            intent.getStringExtra("extra_items_on_page")?.toRequestPart(),
                            companion.userState.state?.let { toJson(it) }?.toRequestPart(),
                            toJson(globalSharedPrefs.all)?.toRequestPart(),
                            toJson(globalUserSharedPrefs.all)?.toRequestPart(),
                            toJson(SectionRefresher.currentState())?.toRequestPart(),
                            toJson(logSnapshot)?.toRequestPart(),
                            toJson(logSnapshot.filter { entry: RequestLogEntry -> RequestLogEntry.isAdApiRequest(entry.url) })?.toRequestPart(),
                            screenshotUri?.toFile()?.asRequestBody("image/*".toMediaType()),
                            (Logger.readLogcat() ?: "").toRequestBody("text/plain".toMediaType()),
                            toJson(mapOf(
                                    "connected" to companion.networkStatus.isConnected,
                                    "wifi" to companion.networkStatus.isWifi(),
                                    "paused" to companion.networkStatus.isPaused(),
                                    "network_type" to companion.networkStatus.getNetworkType(),
                                    "is_metered" to companion.networkStatus.isMetered(),
                                    "reduce_data_use_setting" to companion.networkStatus.getReduceDataUseSetting(),
                                    "available" to companion.networkStatus.isAvailable()
                            ))?.toRequestPart(),
                            toJson(companion.loadedConfigs())?.toRequestPart(),
                            Logger.recentLogs()?.toRequestPart()
                    )
                }
                .i(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .g { showSubmitting() }
                .d { showSuccessDialog(issueKey) }
                .e { e: Throwable -> showSubmitError(e) }
                .c { hideProgress() }
                .a(DefaultCompletableSubscriber())
    }

    private fun showSubmitting() {
        // Indeterminate and not cancelable, so the user can't interact with the form until
        // hideProgress dismisses it.
        loadingDialog().setMessage(StringResources.report_issue_submitting)
                .setIndeterminate(true)
                .setCancelable(false)
                .show()
    }

    /**
     * The link is the configured base URL plus /browse/ plus the key; for example, key ABC-12
     * gives base + "/browse/ABC-12". Row 0 copies the link and row 1 opens it with ACTION_VIEW.
     * Any dismissal of the dialog finishes the activity.
     */
    private fun showSuccessDialog(issueKey: String?) {
        val url = JiraConfig.baseUrl() + "/browse/" + issueKey
        qa.b_2(this)
                .setUpperCaseTitle("Success! Issue filed as " + issueKey)
                .B(arrayOf("Copy link", "View Jira"), null)
                .setPositiveButton(StringResources.report_issue_success_dismiss, null)
                .setOnDismissListener { finish() }
                .setCancelable(false)
                .show()
                .listView
                .setOnItemClickListener { _, _, position, _ ->
                    if (position == 0) {
                        copyToClipboard(url)
                        Toaster.show(this, "Jira link copied to clipboard!")
                    } else if (position == 1) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }
    }

    private fun showSubmitError(e: Throwable) {
        // Only a title and a dismiss button are shown. The activity stays open, so the form keeps
        // its input and Send can be pressed again.
        qa.b_2(this)
                .setTitleRes(StringResources.report_issue_failed)
                .setPositiveButton(StringResources.report_issue_failed_dismiss, null)
                .setCancelable(false)
                .show()
    }

    private fun hideProgress() {
        this.dismissLoadingDialog()
    }

    /**
     * Only the project whose id is "13570" offers FEATURE; every other project, and no project,
     * gets BUG and TASK. For example, with FEATURE chosen, switching to another area resets the
     * choice to BUG. The click listener captures this call's list, so idx always indexes the list
     * currently shown.
     */
    private fun setupIssueTypes() {
        val issueTypes = if (selectedProject?.projectId == "13570") {
            listOf(IssueType.BUG, IssueType.FEATURE, IssueType.TASK)
        } else {
            listOf(IssueType.BUG, IssueType.TASK)
        }

        // Reset to bug since all projects support it
        if (!issueTypes.contains(selectedIssueType)) {
            selectedIssueType = IssueType.BUG
        }

        issueTypeAutoCompleteTextView.setText(selectedIssueType.displayName)
        issueTypeAutoCompleteTextView.setAdapter(ArrayAdapter(this, Layout.report_issue_dropdown_item, issueTypes.map { it.displayName }))
        issueTypeAutoCompleteTextView.setOnItemClickListener { _, _, idx, _ ->
            selectedIssueType = issueTypes[idx]
        }
    }

    /**
     * Every field is checked, without stopping at the first failure, so all missing fields show
     * their error at once.
     */
    private fun validateForm(): Boolean {
        var valid = true

        if (selectedReporter == null) {
            reporterTextInputLayout.error = requiredMessage
            valid = false
        }

        if (selectedProject == null) {
            areaTextInputLayout.error = requiredMessage
            valid = false
        }

        if (summaryTextView.text.isBlank()) {
            summaryTextInputLayout.error = requiredMessage
            valid = false
        }

        if (descriptionTextView.text.isBlank()) {
            descriptionTextInputLayout.error = requiredMessage
            valid = false
        }

        return valid
    }

    /**
     * Requires validateForm to have passed. The description is the user's text followed by device
     * and context lines joined with newlines. Text "Crash" becomes "Crash\n\n\n[UID]: ...",
     * because the join adds a third newline. Source, current URL, partner and feed lines appear
     * only when their values are non-null.
     */
    private fun buildIssue(): Issue {
        val reporter = checkNotNull(selectedReporter)
        val project = checkNotNull(selectedProject)
        val issueType = selectedIssueType
        val summary = summaryTextView.text.toString()
        val sourceUrl = intent.getStringExtra("extra_source_url")
        val amlUrl = intent.getStringExtra("extra_aml_url")

        val description = arrayOf(
                "${descriptionTextView.text}\n\n",
                "[UID]: ${FlipboardManager.instance.userState.uid}",
                "[Device Type]: Android,${if (FlipboardManager.instance.isTablet) "tablet" else "phone"},${FlipboardManager.instance.deviceId()}",
                "[OS Version]: ${FlipboardManager.instance.osVersion()}",
                "[App Version]: ${FlipboardManager.instance.getVersionName()}",
                "[Device Details]: ${FlipboardManager.instance.deviceName()},${FlipboardManager.instance.deviceModel()}",
                "[Locale]: ${resources.configuration.locales[0].toString()}",
                sourceUrl?.let { "[Source URL]: $it" },
                amlUrl?.let { "[AML URL]: $it" },
                currentSection?.meta?.partnerId?.let { "[Partner ID]: $it" },
                currentSection?.sectionId?.let { "[Feed ID]: $it" }
        ).filterNotNull().joinToString("\n")

        // Components are sent only for projects that define a component id; otherwise the field is
        // null.
        val components = project.componentId?.let {
            listOf(Field(it))
        }

        // Only CLIENT issues get a label, either "briefing" or "core" depending on where the app
        // is running; other projects send null labels.
        val labels = when (project) {
            JiraProject.CLIENT -> {
                listOf(if (FlipboardManager.instance.isRunningInBriefing()) {
                    "briefing"
                } else {
                    "core"
                })
            }
            else -> null
        }

        return Issue(
                fields = IssueFields(
                        project = Field(project.projectId),
                        components = components,
                        labels = labels,
                        issueType = Field(issueType.id),
                        reporter = Field(reporter.accountId),
                        summary = summary,
                        description = description
                )
        )
    }

    /**
     * A blank query returns an empty list without calling the API. For other queries, the lambda
     * on the API result turns a failure into an empty list through emptyUserList.
     */
    private fun searchUsers(query: CharSequence): ObservableSource<List<User>> {
        return if (query.isBlank()) {
            m_2.d0(emptyList())
        } else {
            FlipboardManager.instance.jira.api.searchUsers(query.toString())
                    .k0 {
                        emptyUserList(it)
                    }
        }
    }

    /**
     * The throwable is ignored, so a failed search looks the same to showUserSuggestions as a
     * search with no matches.
     */
    private fun emptyUserList(e: Throwable): List<User> {
        return emptyList()
    }

    /**
     * An empty result removes the adapter and the dropdown end icon. Otherwise the listener
     * captures this users list, so the clicked index picks the matching user, and the dropdown
     * opens without a tap.
     */
    private fun showUserSuggestions(users: List<User>) {
        if (users.isEmpty()) {
            reporterAutoCompleteTextView.setAdapter(null)
            reporterTextInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE)
        } else {
            reporterAutoCompleteTextView.setAdapter(ArrayAdapter(this, Layout.report_issue_dropdown_item, users.map { it.displayName }))
            reporterAutoCompleteTextView.setOnItemClickListener { _, _, idx, _ ->
                bindReporter(users[idx])
            }
            reporterAutoCompleteTextView.showDropDown()
            reporterTextInputLayout.setEndIconMode(TextInputLayout.END_ICON_DROPDOWN_MENU)
        }
    }
}
