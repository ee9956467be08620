package com.jetbrains.bigdatatools.common.util

/** Marks a class as a feature of the plug-in's own, not one for other plug-ins. */
interface InternalFeature
