package app.ui

import android.view.View

import android.support.annotation.NonNull

/**
 * Supplies a view on demand.
 */
interface ViewProvider {
    /**
     * @return a view to be used by the caller
     */
    @NonNull
    fun getView(): View
}
