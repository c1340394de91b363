// Stand-in for the host platform's Marker types: a remote item is a type only.
package com.intellij.info

interface Marker {
  interface RemoteItem
}
