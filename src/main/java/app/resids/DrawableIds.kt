package app.resids

import app.R

/** The colours that tint the chat's drawables (backgrounds' ripples, icons); each field is the R value of the colour. */
object DrawableIds {
    @JvmField val faqButtonTint = R.color.chat_faq_button_ripple
    @JvmField val scrollDownBackgroundTint = R.color.chat_scroll_down_ripple
    @JvmField val scrollDownIconTint = R.color.chat_scroll_down_icon
}
