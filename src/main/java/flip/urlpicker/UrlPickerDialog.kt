/*
 * Shows a full-screen dialog where the user types a URL or search words, browses the result in an
 * embedded web view and then confirms a page. Typed text goes through submitUrl, which turns it
 * into an https URL or a web search link and passes it to the dialog's own model. The web
 * container shows whatever url that model exposes. Page start and finish callbacks write the
 * loaded address back into the model's current URL and input text, so the field follows
 * navigation. Confirming sends the current URL to a model owned by the parent fragment and closes
 * the dialog.
 */
package flip.urlpicker

import android.annotation.SuppressLint
import android.util.Patterns
import android.view.KeyEvent
import android.webkit.WebView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import button.ToolbarIconButton
import com.flipboard.flip_compose.viewmodels.FlipComposeViewModel
import okhttp3.HttpUrl
import theme.R
import app.typography.TextStyles
import viewmodels.UrlPickerViewModel
import web.BrowserWebView

class UrlPickerDialog : ComposeDialog() {

    private val urlPickerModel: UrlPickerViewModel by viewModels()
    /**
     * The owner is the parent fragment, so this resolves to the instance that fragment's store
     * holds; requireParentFragment throws if the dialog has no parent fragment, and it runs on
     * first access because the delegate is lazy.
     */
    private val flipViewModel: FlipComposeViewModel by viewModels(ownerProducer = { requireParentFragment() })

    override val dialogContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.dialog_background)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            renderTopBar()
            // The weight lets the web area fill the height left below the top bar.
            Column(modifier = Modifier.fillMaxWidth().weight(1f, true)) {
                renderWebViewContainer()
            }
        }
    }

    @Composable
    private fun renderTopBar() {
        // remember keeps one FocusRequester across recompositions, so the LaunchedEffect below
        // focuses the same field that is attached here.
        val focusRequester = remember { FocusRequester() }
        val focusManager = LocalFocusManager.current

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ToolbarIconButton(
                icon = Icons.Filled.ArrowBack,
                onClick = { closeDialog() },
                tint = colorResource(R.color.icon_tint)
            )
            TextField(
                value = urlPickerModel.inputText,
                onValueChange = { urlPickerModel.setInputText(it) },
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .weight(1f, true)
                    .onKeyEvent { keyEvent ->
                        when (keyEvent.nativeKeyEvent.keyCode) {
                            // A hardware Enter key submits the same way as the IME search action,
                            // and returning true consumes the event.
                            KeyEvent.KEYCODE_ENTER -> {
                                submitUrl(urlPickerModel.inputText)
                                focusManager.clearFocus()
                                true
                            }

                            else -> false
                        }
                    },
                textStyle = TextStyles.ParagraphStyles.body1,
                placeholder = { Text(text = "Search or enter a URL") },
                trailingIcon = {
                    AnimatedVisibility(visible = urlPickerModel.currentUrl.isNotEmpty()) {
                        // Clearing resets the model and the web history; webView stays null until
                        // BrowserWebView reports creation, so the safe call skips history before
                        // then.
                        ToolbarIconButton(
                            icon = Icons.Filled.Close,
                            onClick = {
                                urlPickerModel.clear()
                                webView?.clearHistory()
                            },
                            tint = colorResource(R.color.icon_tint)
                        )
                    }
                },
                keyboardOptions = KeyboardOptions(autoCorrect = false, imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        submitUrl(urlPickerModel.inputText)
                        focusManager.clearFocus()
                    }
                ),
                singleLine = true,
                maxLines = 1,
                colors = TextFieldDefaults.textFieldColors(
                    textColor = colorResource(R.color.text_primary),
                    backgroundColor = MaterialTheme.colors.surface,
                    focusedIndicatorColor = MaterialTheme.colors.surface,
                    unfocusedIndicatorColor = MaterialTheme.colors.surface
                )
            )
            // Null and about:blank pages are stored as an empty string by setUrlState, so the
            // confirm button stays hidden for them.
            val hasUrl = urlPickerModel.currentUrl.isNotEmpty()
            AnimatedVisibility(visible = hasUrl) {
                ToolbarIconButton(
                    icon = Icons.Default.Check,
                    onClick = {
                        flipViewModel.websiteSelected(urlPickerModel.currentUrl)
                        dismiss()
                    },
                    enabled = hasUrl,
                    tint = colorResource(R.color.icon_tint)
                )
            }
        }

        // Focus the URL field once the top bar enters composition.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }

    /**
     * Set by onWebViewCreated and kept so the clear button can reach the live view.
     */
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    @Composable
    private fun renderWebViewContainer() {
        val url = urlPickerModel.url
        AnimatedVisibility(visible = url.isNotEmpty()) {
            BrowserWebView(
                url = url,
                onWebViewCreated = { webView = it },
                onPageStarted = { setUrlState(it) },
                onPageFinished = { setUrlState(it) }
            )
        }
    }

    private fun setUrlState(url: String?) {
        val resolvedUrl = if (url.isNullOrEmpty() || url == "about:blank") "" else url
        urlPickerModel.setCurrentUrl(resolvedUrl)
        // The input text is overwritten as well, so any text being typed is replaced each time a
        // page starts or finishes loading.
        urlPickerModel.setInputText(resolvedUrl)
    }

    private fun submitUrl(url: String) {
        var formattedUrl = url.trim()
        if (!formattedUrl.contains("://")) {
            formattedUrl = "https://$formattedUrl"
        }
        val matcher = Patterns.WEB_URL.matcher(formattedUrl)
        if (!matcher.find() || matcher.group() != formattedUrl) {
            // The query uses the trimmed raw input without the added scheme, so "cats and dogs"
            // searches for exactly those words; HttpUrl encodes the spaces.
            formattedUrl = HttpUrl.Builder()
                .scheme("https")
                .host("www.google.com")
                .addPathSegment("search")
                .addQueryParameter("q", url.trim())
                .build()
                .toString()
        }
        // Every submission, whether a direct URL or a search link, reaches the model through this
        // call.
        urlPickerModel.setSubmittedUrl(formattedUrl)
    }

    /**
     * The back arrow goes through here, and closing only dismisses without sending any selection.
     */
    override fun closeDialog() {
        dismiss()
    }
}
