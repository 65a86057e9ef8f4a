/*
 * Overlays one bean onto another of the same type using reflection: each non-static field's
 * non-null value in the source is written into the target, and null source fields leave the
 * target's value unchanged. Fields are matched by their position in each class's declared-field
 * array, and the target is changed in place and returned.
 */
package com.talderex.lib_offline_res_match.core.util

import java.lang.reflect.Field
import java.lang.reflect.Modifier

object CombineBeansUtil {

    /**
     * 按字段顺序把source中非空的字段值复制到target中，source中为空的字段保留target原值
     */
    fun <T : Any> combineSydwCore(sourceBean: T, targetBean: T): T {
        //获取实体类的所有属性，返回Field数组
        val sourceFields: Array<Field> = sourceBean::class.java.declaredFields
        val targetFields: Array<Field> = targetBean::class.java.declaredFields
        // Pairs fields by index rather than by name, so a source field is written to whichever
        // target field sits at the same position in declaredFields.
        for ((idx, sourceField) in sourceFields.withIndex()) {
            if (Modifier.isStatic(sourceField.modifiers)) {
                continue
            }

            val targetField = targetFields[idx]
            if (Modifier.isStatic(targetField.modifiers)) {
                continue
            }

            sourceField.isAccessible = true
            targetField.isAccessible = true

            try {
                // A null source value is skipped, which keeps the target's existing value, and
                // serialVersionUID is never copied.
                if (sourceField.get(sourceBean) != null && "serialVersionUID" != sourceField.name) {
                    targetField.set(targetBean, sourceField.get(sourceBean))
                }
            } catch (e: IllegalArgumentException) {
                // A field that fails to copy is only logged, and the loop goes on with the next
                // pair.
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }

        return targetBean
    }

}
