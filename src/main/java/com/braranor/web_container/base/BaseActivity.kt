/*
 * Sets the subclass layout in onCreate, then calls initData, initView and initListener in that
 * order. showFragment switches which fragment is visible in one container. showImageBrowser and
 * onBack are empty defaults that subclasses can override.
 */
package com.braranor.web_container.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class BaseActivity : AppCompatActivity() {

    var isBlock = false
    var blockCallbackId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initData()
        initView()
        initListener()
    }

    private var currentFragment = Fragment()

    /**
     * Acts only when the given fragment is a different object from the current one. It hides the
     * current fragment, then adds the new one to container id the first time, or just shows it if
     * it is already added. All of this happens in one committed transaction.
     */
    fun showFragment(fragment: Fragment, id: Int) {
        if (currentFragment !== fragment) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(currentFragment)
            currentFragment = fragment
            if (!fragment.isAdded) {
                transaction.add(id, fragment).show(fragment).commit()
            } else {
                transaction.show(fragment).commit()
            }
        }
    }

    abstract fun getLayoutId(): Int
    abstract fun initData()
    abstract fun initView()
    abstract fun initListener()

    open fun showImageBrowser(start: Int, images: List<String>){

    }

    open fun onBack(): Boolean{
        return false
    }


}
