// Stand-in for the IDE host's DataManager: data providers kept on components, asked from a component up through its parents.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JPopupMenu

object DataManager {
  private const val PROVIDER = "DataManager.provider"

  @JvmStatic
  fun registerDataProvider(component: JComponent, provider: DataProvider) = component.putClientProperty(PROVIDER, provider)

  @JvmStatic
  fun getDataContext(component: Component?): DataContext = DataContext { dataId ->
    var c = component
    var found: Any? = null
    while (c != null && found == null) {
      found = ((c as? JComponent)?.getClientProperty(PROVIDER) as? DataProvider)?.getData(dataId)
      c = if (c is JPopupMenu) c.invoker else c.parent
    }
    found
  }
}
