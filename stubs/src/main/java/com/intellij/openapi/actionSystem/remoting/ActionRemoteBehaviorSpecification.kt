// Stand-in for the host platform's ActionRemoteBehaviorSpecification: where an action runs in remote development
// (Frontend: on the client, from client-side state). A marker only.
package com.intellij.openapi.actionSystem.remoting

interface ActionRemoteBehaviorSpecification {
  interface Frontend : ActionRemoteBehaviorSpecification
}
