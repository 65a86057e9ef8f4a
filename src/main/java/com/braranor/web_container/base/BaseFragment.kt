/*
 * Base for fragments that take their layout from getLayoutId. After the view exists, they run
 * initViews and then initListeners.
 */
package com.braranor.web_container.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses attachToRoot false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * The view exists here, so initViews and initListeners can use requireView and
     * viewLifecycleOwner.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
    }

    abstract fun getLayoutId(): Int
    abstract fun initViews()
    abstract fun initListeners()
}
