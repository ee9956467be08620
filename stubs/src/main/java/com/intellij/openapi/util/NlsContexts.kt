// Stand-in for the IDE host's localisation annotations: markers only.
package com.intellij.openapi.util

class NlsContexts {
  @Retention(AnnotationRetention.SOURCE)
  annotation class DialogTitle
}

@Retention(AnnotationRetention.SOURCE)
annotation class NlsSafe
