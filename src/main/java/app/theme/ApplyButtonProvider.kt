/*
 * Supplies the apply button by looking up btn_apply in the owning ThemeView each time it is
 * invoked.
 */
package app.theme

import android.widget.Button
import haisii.chalkboard.decoration.themeart.R

internal class ApplyButtonProvider(private val owner: ThemeView) : Function0<Button> {

    override fun invoke(): Button {
        return owner.findViewById(R.id.btn_apply)
    }
}
