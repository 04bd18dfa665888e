/*
 * Turns an index into a key by transforming that list item.
 */
package commentary

class IndexedListKeyMapper<ItemType, KeyType>(
    private val transform: (ItemType) -> KeyType,
    private val items: List<ItemType>
) : (Int) -> KeyType {
    override fun invoke(index: Int): KeyType = transform(items[index])
}
