package util2

import android.graphics.Color
import android.graphics.drawable.Drawable
import kotlin.math.abs

/** Generated avatars: the first letter of a name on a colour picked from the name. */
object AvatarPalette {
    private val palette = intArrayOf(
        Color.argb(255, 225, 22, 25),
        Color.argb(255, 16, 110, 182),
        Color.argb(255, 13, 116, 43),
        Color.argb(255, 253, 111, 45),
        Color.argb(255, 159, 194, 68),
        Color.argb(255, 134, 10, 96)
    )

    fun pickColor(hash: Int): Int {
        // abs keeps the index non-negative for negative hashes, e.g. -7 rem 6 = -1 gives 1.
        val index = abs(hash.rem(palette.size))
        return palette[index]
    }

    /**
     * A display name always maps to the same palette colour because the colour comes from its
     * hashCode. Half of size is passed as the third argument.
     */
    val avatarFactory: (String, Int) -> Drawable = { displayName: String,
                          size: Int
                          ->
        // An empty name draws no letter (rather than the text "null").
        (displayName.firstOrNull()?.uppercaseChar()?.toString() ?: "")
            .let { char ->
                f5.a_2.j.a().c().d(size).e(size).a().b(
                    char,
                    pickColor(displayName.hashCode()),
                    size / 2
                )
            }
    }
}
