package app.theme

import java.util.Comparator

internal class ThemeComparator<T : ThemeModel> : Comparator<T> {
    override fun compare(one: T, another: T): Int {
        return another.time.compareTo(one.time)
    }
}
