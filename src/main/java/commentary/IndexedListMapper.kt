/*
 * Returns the transform applied to the list item at that index.
 */
package commentary

class IndexedListMapper<ItemType, ResultType>(
    private val transform: (ItemType) -> ResultType,
    private val items: List<ItemType>
) : (Int) -> ResultType {
    override fun invoke(index: Int): ResultType = transform(items[index])
}
