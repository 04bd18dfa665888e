/*
 * Wraps a single TocSection in a read-only property.
 */
package app.melsarix

import flipboard.model.TocSection

internal class TocSectionHolder(val tocSection: TocSection) {

}
