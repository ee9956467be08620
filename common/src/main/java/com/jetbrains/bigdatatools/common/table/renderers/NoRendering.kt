package com.jetbrains.bigdatatools.common.table.renderers

/** A property that no table shows as a column. */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class NoRendering
