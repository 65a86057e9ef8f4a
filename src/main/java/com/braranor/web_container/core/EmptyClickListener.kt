/*
 * Click listener singleton that does nothing when clicked.
 */
package com.braranor.web_container.core

import android.view.View

private object EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
