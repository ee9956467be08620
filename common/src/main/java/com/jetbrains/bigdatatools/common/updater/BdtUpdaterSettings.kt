package com.jetbrains.bigdatatools.common.updater

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

/** When the plug-in first started, whether the news subscription was offered, and the version whose What's New was shown. */
@State(name = "BdtUpdaterSettings", storages = [Storage("bdtUpdater.xml")])
class BdtUpdaterSettings : PersistentStateComponent<BdtUpdaterSettings> {
  var firstStartTimestamp: Long? = null
  var newSubscriptionShown: Boolean? = null
  var whatsNewShownVersion: String? = null

  override fun getState(): BdtUpdaterSettings = this

  override fun loadState(state: BdtUpdaterSettings) {
    firstStartTimestamp = state.firstStartTimestamp
    newSubscriptionShown = state.newSubscriptionShown
    whatsNewShownVersion = state.whatsNewShownVersion
  }

  companion object {
    fun getInstance(): BdtUpdaterSettings = service()
  }
}
