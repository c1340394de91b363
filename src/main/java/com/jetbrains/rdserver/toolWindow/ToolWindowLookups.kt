package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorEP

// The view-model extractor and the factory of a tool window, by id; none is known.
internal fun findViewModelExtractor(id: String, session: ClientProjectSession): ToolWindowExtractorEP? = null

/**
 * Returns null for every id, like the extractor lookup above.
 */
internal fun findToolWindowFactory(id: String): ToolWindowFactory? = null
