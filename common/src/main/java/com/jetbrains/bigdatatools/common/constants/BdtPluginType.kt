package com.jetbrains.bigdatatools.common.constants

/** The plug-in part a connection type ships in. */
enum class BdtPluginType {
  FULL
}
