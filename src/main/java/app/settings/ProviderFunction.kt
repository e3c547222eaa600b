/*
 * Returns a value chosen by caseIndex from the owner: the fragment's current categoryId, a
 * VelbeNor spinner's selected id, Unit after startCompare on a SegmentActivity's segment fragment,
 * or a SavedStateHandlesVM from the owner's ViewModel store.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.settings

import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder

import com.velbenor.VelbeNor
import com.velbenor.SegmentActivity

import kotlin.jvm.internal.Lambda

// Shared function object; caseIndex selects which value is produced for the owner.
class ProviderFunction(
    val caseIndex: Int,
    owner: Any
) : Lambda<Any>(0), Function0<Any> {

    /**
     * Cast at construction, so an owner that is not a ViewModelStoreOwner throws immediately.
     */
    val owner: ViewModelStoreOwner = owner as ViewModelStoreOwner

    override fun invoke(): Any = when (caseIndex) {
        0 -> (owner as CustomViewInputFragment).categoryId

        1 -> (owner as VelbeNor).mCategorySpinner.selectedItemId.toInt()

        2 -> {
            (owner as SegmentActivity).getSegmentFragment().startCompare()
            Unit
        }

        else -> {
            val initializer = InitializerViewModelFactoryBuilder()
            initializer.addInitializer(androidx.lifecycle.SavedStateHandlesVM::class) { androidx.lifecycle.SavedStateHandlesVM() }
            ViewModelProvider(owner, initializer.build())
                .get("androidx.lifecycle.internal.SavedStateHandlesVM", androidx.lifecycle.SavedStateHandlesVM::class.java)
        }
    }
}
