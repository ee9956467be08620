// Stand-in for the news subscription web service: prints the subscribed address.
package com.jetbrains.bigdatatools.common.marketing

object NewsSubscriptionService {
  fun subscribe(email: String) = println("News subscription: $email")
}
