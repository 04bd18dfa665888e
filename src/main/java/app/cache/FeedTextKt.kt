/*
 * Builds styled and localized text for feed items: marker prefixes for headings and tags,
 * clickable section links and web URLs, relative or absolute times from epoch seconds, author
 * bylines, and inline drawables. The heading and tag helpers put spans on an empty builder and
 * return an immutable SpannedString. applySectionLinks returns a SpannableString that carries its
 * spans. buildAuthorText formats a byline and passes it through applySectionLinks. formatAgeText
 * picks between the two relative formatters and formatAbsoluteDate.
 */
package app.cache

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.format.DateUtils
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.Patterns
import android.view.View
import android.widget.TextView
import flipboard.model.FeedItem
import flipboard.model.ValidSectionLink
import flipboard.model.toValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.getConfig
import model.AuthorItem
import qs.v_2
import res.StringResources
import util.FormatUtils
import util.displayTextOrNull
import java.util.concurrent.TimeUnit

/**
 * Puts a "# " marker in front, drawn in the heading typeface at half alpha. Both spans cover only
 * those two characters and are set before the text is appended, so the exclusive end keeps the
 * heading text in its own styling.
 */
fun CharSequence.formatHeading(): CharSequence {
    val sb = SpannableStringBuilder()

    val start = sb.length
    val prefix: Any = AlphaSpan(.5f)

    val type = FlipboardManager.instance.getHeadingTypeface()
    val prefix2: Any = TypefaceSpan(type)
    val start2 = sb.length
    sb.append("# ")
    sb.setSpan(prefix2, start2, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    sb.setSpan(prefix, start, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

    sb.append(this@formatHeading)
    return SpannedString(sb)
}

/**
 * Adds custom formatting to this text. Specifically, this method links the passed-in
 * section links and the web URLs: adds the appropriate click listeners and colors & styles the text.
 *
 * @param sectionLinks          a list of links
 * @param selectTextLinkSpan    the color of the links
 * @param underlineTextLinkSpan the typeface applied to the links, if any
 * @param selectAllLinks        whether to consider all links instead of only those of type "textLink" or "author"
 * @param onSectionLinkClick    called when a section link is clicked
 * @return link-ified [CharSequence]
 */
fun CharSequence.applySectionLinks(
        sectionLinks: List<ValidSectionLink>?, selectTextLinkSpan: Int,
        underlineTextLinkSpan: Typeface? = null, selectAllLinks: Boolean = false,
        onSectionLinkClick: ((ValidSectionLink) -> Unit)? = null
): CharSequence {
    // valueOf returns the same object when this is already a SpannableString and a copy otherwise,
    // so the spans below can land on the caller's own object.
    val text = SpannableString.valueOf(this)
    var filteredSectionLinkList: List<ValidSectionLink>? = null
    // With selectAllLinks the list is used as given, null included; otherwise only the "textLink"
    // and "author" types are kept.
    if (selectAllLinks) {
        filteredSectionLinkList = sectionLinks
    } else if (sectionLinks != null) {
        filteredSectionLinkList = ArrayList()
        for (sectionLink in sectionLinks) {
            if (sectionLink.type == "textLink" || sectionLink.type == "author") {
                filteredSectionLinkList.add(sectionLink)
            }
        }
    }

    if (filteredSectionLinkList != null) {
        for (sectionLink in filteredSectionLinkList) {
            // Fall back to the title when there is no referring text.
            var referringText = sectionLink.referringText?.displayTextOrNull()
            if (referringText == null) {
                referringText = sectionLink.title?.displayTextOrNull()
            }

            if (referringText != null) {
                var startPos = -1
                val range = sectionLink.referringTextLoc
                // The first element of referringTextLoc is the start offset, and the length comes
                // from the display text. For example, loc [10, …] with text "Alice" spans 10 to
                // 15.
                if (range != null && range.isNotEmpty()) {
                    startPos = range[0]
                } else {
                    // Without a given location, use the first occurrence in the text
                    startPos = text.indexOf(referringText)
                }

                val endPos = startPos + referringText.length

                // A start of -1 means indexOf found no match, so that link gets no spans. A click
                // span is added only when a callback is given.
                if (startPos > -1) {
                    if (onSectionLinkClick != null) {
                        text.setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                onSectionLinkClick.invoke(sectionLink)
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                // Only the color is set and super is not called, so the link is
                                // drawn without ClickableSpan's default underline.
                                ds.color = selectTextLinkSpan
                            }
                        }, startPos, endPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }

                    if (underlineTextLinkSpan != null) {
                        text.setSpan(TypefaceSpan(underlineTextLinkSpan), startPos, endPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }

            }
        }
    }

    // URLs are matched after the section links on the same text, so a URL inside a section link's
    // range gets both spans.
    val matcher = Patterns.WEB_URL.matcher(text)
    while (matcher.find()) {
        val index = matcher.start()
        val endIndex = matcher.end()
        val url = matcher.group()
        text.setSpan(TextSpans.UrlSpan(url, selectTextLinkSpan), index, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        if (underlineTextLinkSpan != null) {
            text.setSpan(TypefaceSpan(underlineTextLinkSpan), index, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    return text

}

/**
 * Same as formatHeading but with a bare "#", full alpha and the tag typeface.
 */
fun CharSequence.formatTag(): CharSequence {
    val sb = SpannableStringBuilder()

    val start = sb.length
    val prefix: Any = AlphaSpan(1f)

    val type = FlipboardManager.instance.getTagTypeface()

    val prefix2: Any = TypefaceSpan(type)
    val start2 = sb.length
    sb.append("#")
    sb.setSpan(prefix2, start2, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    sb.setSpan(prefix, start, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

    sb.append(this@formatTag)
    return SpannedString(sb)
}

/**
 * The receiver is seconds since epoch and is scaled to milliseconds. Future times clamp to zero
 * and read as just now. A 90-minute diff falls below 2 * hh and gives the one-hour string; 5 hours
 * gives the hours string with 5, because toHours truncates.
 */
fun Long.formatRelativeTime(context: Context): CharSequence {
    val mm = 60 * 1000L
    val hh = mm * 60L
    val dd = hh * 24L
    val delta = System.currentTimeMillis() - this * 1000L
    val diff = delta.coerceAtLeast(0L)
    return when {
        diff < mm -> context.getString(StringResources.just_now)
        diff < 2 * mm -> context.getString(StringResources._1_minute_ago)
        diff < hh -> FormatUtils.format(context.getString(StringResources.minutes_ago), TimeUnit.MILLISECONDS.toMinutes(diff))
        diff < 2 * hh -> context.getString(StringResources._1_hour_ago)
        diff < dd -> FormatUtils.format(context.getString(StringResources.hours_ago), TimeUnit.MILLISECONDS.toHours(diff))
        diff < 2 * dd -> context.getString(StringResources.yesterday)
        else -> FormatUtils.format(context.getString(StringResources.days_ago), TimeUnit.MILLISECONDS.toDays(diff))
    }
}

/**
 * Unlike formatRelativeTime there are no singular minute or hour buckets, so a 1-minute diff goes
 * through minutes_ago_short with 1.
 */
fun Long.formatShortRelativeTime(context: Context): CharSequence {
    val mm = 60 * 1000L
    val hh = mm * 60L
    val dd = hh * 24L
    val diff = (System.currentTimeMillis() - this * 1000L).coerceAtLeast(0L)
    return when {
        diff < mm -> context.getString(StringResources.just_now)
        diff < hh -> FormatUtils.format(context.getString(StringResources.minutes_ago_short), TimeUnit.MILLISECONDS.toMinutes(diff))
        diff < dd -> FormatUtils.format(context.getString(StringResources.hours_ago_short), TimeUnit.MILLISECONDS.toHours(diff))
        diff < 2 * dd -> context.getString(StringResources.yesterday)
        else -> FormatUtils.format(context.getString(StringResources.days_ago_short), TimeUnit.MILLISECONDS.toDays(diff))
    }
}

fun Long.formatAgeText(context: Context, useShortStrings: Boolean): CharSequence {
    // The limit is seven days in milliseconds. Ages up to and including a week get relative text,
    // and older ones get a date without the time. This diff isn't clamped, but a negative value
    // still passes the test.
    return if (System.currentTimeMillis() - 1000 * this <= 7 * 24 * 60 * 60 * 1000L) {
        if (useShortStrings) this.formatShortRelativeTime(context) else this.formatRelativeTime(context)
    } else {
        this.formatAbsoluteDate(context, false)
    }
}

/**
 * Splits on single spaces only. Runs of spaces give empty words, which are rejoined unchanged, and
 * only the first character of each word can change.
 */
fun CharSequence.formatWords(): String {
    val words = this.split(" ")
    return words.joinToString(separator = " ", transform = { word -> word.capitalize() })
}

fun String.getImageAttributionDomain(): String? {
    // Null when the lookup yields null or when the result is on the config's image attribution
    // blacklist.
    return v_2.k.f(this)?.y()?.takeIf { !getConfig().imageAttributionDomainBlacklist.contains(it) }
}

fun Long.formatAbsoluteDate(context: Context, showTime: Boolean): CharSequence {
    // The receiver is seconds since epoch. The time is shown only when showTime is true; the date
    // is always shown.
    return DateUtils.formatDateTime(context, this * 1000L, if (showTime) DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE else DateUtils.FORMAT_SHOW_DATE)
}

/**
 * Null for an empty list. One or two authors are named in full. Three or more name the first and
 * count the rest, so four authors give the first name and 3.
 */
fun List<AuthorItem>.formatAuthorNames(context: Context): CharSequence? {
    val authorNames = this.map { it.name }
    return when (this.size) {
        0 -> null
        1 -> FormatUtils.format(context.getString(StringResources.by_author), authorNames[0])
        2 -> FormatUtils.format(context.getString(StringResources.by_two_authors), authorNames[0], authorNames[1])
        else -> FormatUtils.format(context.getString(if (this.size - 1 == 1) StringResources.by_author_and_one_other else StringResources.by_author_and_others), authorNames[0], this.size - 1)
    }
}

fun FeedItem.buildAuthorText(context: Context, authorFieldTextColor: Int, sectionLinkTypeface: Typeface?=null, onSectionLinkClick: ((ValidSectionLink) -> Unit)?=null): CharSequence? {
    // Prefers the author section link's title over the display name and returns null when neither
    // yields display text. The byline is then linked with the item's section links, minus those
    // that fail conversion, under the default "textLink"/"author" filter.
    val authorName = (this.authorSectionLink ?.title ?: this.authorDisplayName) ?.displayTextOrNull() ?: return null

    return FormatUtils.format(context.getString(StringResources.by_author), authorName)
            ?.applySectionLinks(this.sectionLinks?.mapNotNull { it.toValidSectionLink() }, authorFieldTextColor, sectionLinkTypeface, onSectionLinkClick= onSectionLinkClick)
}

fun CharSequence.insertHashBefore(substring: String): CharSequence {
    val insertIndex = this.indexOf(substring)
    // Inserts one '#' at the first occurrence of substring and returns a plain String, which drops
    // any spans.
    return StringBuilder(this).insert(insertIndex, '#').toString()
}

fun TextView.replaceCharWithDrawable(stringWithDrawable: CharSequence, drawableToShow: Drawable, c: Char) {
    // ImageSpan draws the drawable within its bounds, so the bounds are set to its intrinsic size
    // first. This changes the passed drawable in place.
    drawableToShow.setBounds(0, 0, drawableToShow.intrinsicWidth, drawableToShow.intrinsicHeight)

    val span = ImageSpan(drawableToShow)
    val spanText = SpannableString(stringWithDrawable)
    val position = stringWithDrawable.indexOf(c)
    // Only the first occurrence is replaced. The text is set whether or not a span was added.
    if (position > -1 && position < stringWithDrawable.length) {
        spanText.setSpan(span, position, position + 1, 0)
    }
    this.text = spanText
}
