package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
data class ClientLaunchConfig(
  /** the code of the product to launch */
  val productCode: String,
  /** the build number of the product to launch */
  val buildNumber: String,
  /** information about how to download client */
  val clientArtifact: Artifact? = null,
  /** information about how to download jre */
  val jreArtifact: Artifact? = null,
  /** platform of client */
  val platform: String,
  /** the URL to download client archive */
  @Deprecated(level = DeprecationLevel.ERROR,
              message = "Do not use, only compatibleClientUrl defines a unique ID for client")
  val compatibleClientUrl: String,
  /** client signature with which it can be authenticated */
  val clientSignature: String?,
  /** the URL to download JBR */
  @Deprecated(level = DeprecationLevel.ERROR,
              message = "Do not use, only compatibleJreUrl defines a unique ID for jre")
  val compatibleJreUrl: String?,
  /** applicable runtime config */
  val runtimeConfig: RuntimeConfig? = null,
  /** list of additional artifacts to be injected to the client */
  val dependencies: List<Artifact>,
  /** if this artifact is present, it needs to be updated */
  val updateArtifact: Artifact? = null,
  /** optional host agent */
  val agent: AgentSpec? = null,
  /** list of features and extensions that client should enable */
  val capabilities: Set<Capability>,
  /**
   * User-friendly label to use in launch progress
   */
  val label: String? = null,
  /**
   * Token to use to connect to an already launched client
   */
  val token: String? = null,
  val debugArtifact: Artifact? = null
)
