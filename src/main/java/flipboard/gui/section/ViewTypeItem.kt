package flipboard.gui.section

// Base for list rows; each row carries its view type
sealed class ViewTypeItem(val viewType: Int)
