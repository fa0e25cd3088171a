/*
 * Saves and restores traffic stats tags by thread id. tagThread records the calling thread's
 * current tag under the given thread's id. untagThread sets that stored tag on the calling thread
 * and removes the entry. Both do nothing unless hasMinimumSdk is true, and both lock on the map.
 */
package network

import android.annotation.SuppressLint
import android.net.TrafficStats
import device.DeviceSdk

/**
 * Tags a `Thread` for data usage.
 */
class ThreadTrafficTagger(val deviceSdk: DeviceSdk) {

  var threadTags = hashMapOf<Long, Int>()

  @SuppressLint("NewApi")
  fun tagThread(thread: Thread) {
    if (deviceSdk.hasMinimumSdk()) {
      synchronized(threadTags) {
        threadTags.put(thread.id, TrafficStats.getThreadStatsTag())
      }
    }
  }

  fun untagThread(thread: Thread) {
    if (deviceSdk.hasMinimumSdk()) {
      synchronized(threadTags) {
        val threadId = thread.id
        threadTags[threadId]?.let {
          TrafficStats.setThreadStatsTag(it)
          threadTags.remove(threadId)
        }
      }
    }
  }

}
