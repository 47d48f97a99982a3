package com.ixnelia.obmevo.base.common.annotools

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 *
 * 标记这个方法，传入的参数是会被使用的
 *
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class MethodConsume
