/*
 * Orders themes newest first by descending time; equal times compare as 0.
 */
package app.theme

import java.util.Comparator

internal class ThemeComparator : Comparator<ThemeModel> {
    override fun compare(one: ThemeModel, another: ThemeModel): Int {
        return another.time.compareTo(one.time)
    }
}
