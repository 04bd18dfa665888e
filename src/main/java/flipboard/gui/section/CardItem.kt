/*
 * A card row of view type 1 with text, image sources, a placeholder, an open callback and an
 * optional action icon.
 */
package flipboard.gui.section

import flipboard.model.Image
import flipboard.model.ValidImage

class CardItem(
        val title: String?,
        val description: String?,
        val service: String? = null,
        val image: Image? = null,
        val validImage: ValidImage? = null,
        val placeholderResId: Int,
        val clipRound: Boolean,
        val openItem: () -> Unit,
        val actionIconResId: Int = 0,
        val actionIconTintColorResId: Int = 0,
        val doAction: (() -> Unit)? = null
): ViewTypeItem(1)
