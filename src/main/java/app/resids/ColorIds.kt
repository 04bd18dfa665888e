package app.resids

import app.R

/** Colours of the chat's screens (each field is the R value of the colour). */
object ColorIds {
    @JvmField val faqButtonBackground = R.color.chat_faq_button_background
    @JvmField val scrollDownBackground = R.color.chat_scroll_down_background
}
