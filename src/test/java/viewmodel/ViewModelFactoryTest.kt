/*
 * Plain JUnit tests of ViewModelFactoryBuilder and the CreationExtras types. The first test feeds
 * factories built from registered initializers to a ViewModelProvider. The second checks that a
 * MutableCreationExtras copy keeps its own values.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ViewModelFactoryTest {
    class Counter(val start: Int) : ViewModel()
    class Other : ViewModel()

    @Test
    fun providerBuildsViewModelsThroughTheLastMatchingInitializer() {
        val builder = ViewModelFactoryBuilder()
        builder.addInitializer(Counter::class) { Counter(1) }
        /**
         * With two initializers for Counter the later one wins, so start is 2.
         */
        builder.addInitializer(Counter::class) { Counter(2) }
        val provider = ViewModelProvider(ViewModelStore(), builder.build())
        assertEquals(2, provider[Counter::class.java].start)
        /**
         * A class with no initializer makes the provider throw IllegalArgumentException.
         */
        assertThrows(IllegalArgumentException::class.java) { provider[Other::class.java] }
    }

    @Test
    fun extrasAreCopiedOnce() {
        val key = object : CreationExtras.ExtrasKey<String> {}
        val first = MutableCreationExtras().apply { set(key, "a") }
        // The copy constructor takes a snapshot, so the later set on first leaves the copy at "a".
        val copy = MutableCreationExtras(first)
        first[key] = "b"
        assertEquals("a", copy[key])
        // EmptyExtras returns null for any key.
        assertEquals(null, CreationExtras.EmptyExtras[key])
    }
}
