package attachments

import android.content.Context
import android.os.Bundle
import handlers.AttachmentHelperBase
import java.util.Locale

/**
 * The conversation screen's [AttachmentHelperBase]: FAQs are shown in the language the host's
 * launch options name ("language"), else in the device's language.
 */
class AttachmentHelper(context: Context?, listener: AttachmentListener, private val options: Bundle?) :
    AttachmentHelperBase(listener) {

    private val deviceLanguage: String =
        context?.resources?.configuration?.locales?.get(0)?.language ?: Locale.getDefault().language

    override val language: String get() = options?.getString("language") ?: deviceLanguage
}
