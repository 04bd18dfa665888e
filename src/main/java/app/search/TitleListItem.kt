/*
 * Holds one title string as a SearchListItem, passing 7 to the base constructor.
 */
package app.search

class TitleListItem(val title: String) : SearchListItem(7)
