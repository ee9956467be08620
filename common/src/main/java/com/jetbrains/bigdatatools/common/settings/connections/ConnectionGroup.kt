package com.jetbrains.bigdatatools.common.settings.connections

import javax.swing.Icon
import org.jetbrains.annotations.Nls

/** An entry of the "+" menu of the connections page. */
open class ConnectionGroup(val id: String, @Nls val name: String, val icon: Icon?)

/** A group that makes new connections of one kind; [parentGroupId] names the family it belongs to. */
abstract class ConnectionFactory<T : ConnectionData>(id: String, @Nls name: String, icon: Icon?, val parentGroupId: String)
  : ConnectionGroup(id, name, icon) {
  abstract fun newData(): T
}
