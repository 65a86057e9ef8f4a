/*
 * Base class for the chain of package-update steps. Each ResHandlerChain carries the shared
 * handler list, the package and the current index. A handler either calls callNextHandler or ends
 * the run through endProcess.
 */
package com.talderex.lib_offline_res_match.core.handler

import com.talderex.lib_offline_res_match.bean.OfflinePackages
import com.talderex.lib_offline_res_match.core.controller.ResUpdateController

abstract class ResHandler {

    /**
     * 处理状态输出结果
     * @param resBool 结果
     * */
    fun endProcess(chain: ResHandlerChain, resBool: Boolean) {
        ResUpdateController.tryNext(chain.pkg, resBool)
    }

    /*
    * 责任链
    * */
    class ResHandlerChain constructor(
        val handlerList: List<ResHandler>,
        val pkg: OfflinePackages,
        val index: Int = 0
    ) {
        /**
         * 开始执行动作
         * */
        fun proceed() {
            // The index is not bounds-checked, so the last handler must call endProcess instead of
            // callNextHandler.
            handlerList[index].handle(this)
        }
    }

    abstract fun handle(chain: ResHandlerChain)

    /**
     * 责任链下一个
     * */
    fun callNextHandler(chain: ResHandlerChain) {
        // Builds a new chain with index + 1 instead of changing this one, while sharing the same
        // list and package.
        ResHandlerChain(chain.handlerList, chain.pkg, chain.index + 1).proceed()
    }

    open fun onProcess(chain: ResHandlerChain, progress: Int) = Unit
}
