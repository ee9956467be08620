package com.jetbrains.bigdatatools.common.settings

import org.jetbrains.annotations.Nls

/** Names a setting of a connection form; [label] is shown beside its field. */
data class ModificationKey(@Nls val label: String)
