// Stand-in for the host platform's ModCommand: what an intention or fix does, as data that an executor carries out
// (the kinds below); an error is a message to show.
package com.intellij.modcommand

sealed interface ModCommand {
  companion object {
    @JvmStatic
    fun error(message: String): ModCommand = ModDisplayMessage(message)
  }
}

class ModCompositeCommand(private val commands: List<ModCommand>) : ModCommand {
  fun commands(): List<ModCommand> = commands
}

class ModDisplayMessage(val messageText: String) : ModCommand

class ModChooseAction : ModCommand

class ModCopyToClipboard : ModCommand

class ModCreateFile : ModCommand

class ModDeleteFile : ModCommand

class ModEditOptions : ModCommand

class ModHighlight : ModCommand

class ModMoveFile : ModCommand

class ModNavigate : ModCommand

class ModNothing : ModCommand

class ModOpenUrl : ModCommand

class ModShowConflicts : ModCommand

class ModStartRename : ModCommand

class ModStartTemplate : ModCommand

class ModUpdateFileText : ModCommand

class ModUpdateReferences : ModCommand

class ModUpdateSystemOptions : ModCommand

// Where a command applies.
class ActionContext

// Carries out commands, interactively in an editor or as a batch.
interface ModCommandExecutor {
  fun executeInteractively(context: ActionContext, command: ModCommand, editor: com.intellij.openapi.editor.Editor?)

  fun executeInBatch(context: ActionContext, command: ModCommand): BatchExecutionResult

  interface BatchExecutionResult

  enum class Result : BatchExecutionResult { SUCCESS }
}
