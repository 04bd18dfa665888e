package flipboard.model

import flipboard.gui.TooltipView.TooltipOrientation

/**
 * One user comm: a tip, announcement or education screen, from the API server or built in. The
 * constructor takes the built-in definitions' names; the properties are what the server sends.
 */
class UserCommsItem(
    val id: String,
    commType: UserCommsType?,
    val title: String?,
    val description: String?,
    status: UserCommsDisplayType?,
    primaryButtonLabel: String?,
    subTitle: String?,
    action: UserCommsAction?,
    val pages: List<UserCommsPage>?,
    /** How a tooltip stands to its anchor. */
    val orientation: TooltipOrientation? = TooltipOrientation.VERTICAL,
    /** How long a snackbar shows, in ms or as a Snackbar LENGTH_ constant (0 is LENGTH_LONG). */
    val duration: Int = 0
) {
    val type: UserCommsType? = commType
    val displayStyleType: UserCommsDisplayType? = status
    val acceptButtonTitle: String? = primaryButtonLabel
    val closeButtonTitle: String? = subTitle
    val acceptButtonAction: UserCommsAction? = action
}
