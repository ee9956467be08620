// Stand-in for the IDE host's post-start-up activity of a project (plugin.xml `<postStartupActivity>`).
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
  suspend fun execute(project: Project)
}
