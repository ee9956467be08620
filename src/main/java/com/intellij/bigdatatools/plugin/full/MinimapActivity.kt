/*
 * When a project opens, turns on the editor minimap registry flag if it is off.
 */
package com.intellij.bigdatatools.plugin.full

import com.intellij.ide.minimap.MinimapService
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.registry.Registry

class MinimapActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    if (!Registry.`is`("editor.minimap.enabled")) {
      Registry.get("editor.minimap.enabled").setValue(true)
      // Redraws the open editors so the minimap appears without reopening them.
      MinimapService.getInstance().updateAllEditors()
    }
  }
}
