/*
 * Finds a public method by name, runs it in a FutureTask on the thread its kind needs, and waits
 * for its result.
 */
package com.braranor.web_container.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.FutureTask

/**
 * 按名字调用对象的public方法 name(String)
 */
object ReflectUtil {

    /**
     * 找不到name(String)时调用无参数的name()。
     * 返回方法的返回值（无返回值的方法为""）；方法不存在或抛出异常时为null。
     * 无返回值的方法（改动页面的动作）在主线程执行；有返回值的方法在调用线程执行，
     * 因为其中有的要等网络（Glide的同步加载不能在主线程）
     */
    fun invoke(target: Any, methodName: String, arg: String): Any? {
        val method = try {
            target.javaClass.getMethod(methodName, String::class.java)
        } catch (e: NoSuchMethodException) {
            // 没有参数的动作（如needLogin）
            target.javaClass.methods.firstOrNull { it.name == methodName && it.parameterCount == 0 } ?: return null
        }
        val task = FutureTask {
            val result = if (method.parameterCount == 0) method.invoke(target) else method.invoke(target, arg)
            result ?: if (method.returnType == Void.TYPE) "" else null
        }
        // Void methods called off the main thread are posted there, and get() below blocks the
        // caller until they have run. A call that is already on the main thread runs the task
        // inline, because posting it and then blocking would leave the task waiting forever.
        if (method.returnType != Void.TYPE || Looper.myLooper() == Looper.getMainLooper()) {
            task.run()
        } else {
            Handler(Looper.getMainLooper()).post(task)
        }
        return try {
            // An exception thrown by the method reaches get() wrapped in an ExecutionException and
            // is turned into null here.
            task.get()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
