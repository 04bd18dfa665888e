package viewmodels

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

/**
 * The URL picker's state: the text in the address field, the address submitted for loading
 * ([url]) and the address of the page the browser shows ([currentUrl]).
 */
class UrlPickerViewModel : ViewModel() {
    private val inputTextState = mutableStateOf("")
    private val submittedUrlState = mutableStateOf("")
    private val currentUrlState = mutableStateOf("")

    val inputText: String
        get() = inputTextState.value

    /** What the browser is asked to load; empty until something is submitted. */
    val url: String
        get() = submittedUrlState.value

    val currentUrl: String
        get() = currentUrlState.value

    fun setInputText(text: String) {
        inputTextState.value = text
    }

    fun setSubmittedUrl(url: String) {
        submittedUrlState.value = url
    }

    fun setCurrentUrl(url: String) {
        currentUrlState.value = url
    }

    /** Back to an empty field and no page. */
    fun clear() {
        inputTextState.value = ""
        submittedUrlState.value = ""
        currentUrlState.value = ""
    }
}
