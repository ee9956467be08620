// Stand-in for the news subscription web service: keeps the subscribed addresses in memory and prints them.
package com.jetbrains.bigdatatools.common.marketing

object NewsSubscriptionService {
  val subscribed = java.util.concurrent.CopyOnWriteArrayList<String>()

  fun subscribe(email: String) {
    subscribed += email
    println("News subscription: $email")
  }
}
