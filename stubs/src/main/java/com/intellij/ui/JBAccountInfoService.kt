// Stand-in for the host platform's account-information types: the signed-in user's data, the account service's
// configuration, the login modes and the results of the login, licence-list and agreement requests.
package com.intellij.ui

interface JBAccountInfoService {
  class JBAData(val id: String, val loginName: String?, val email: String?)

  class JbaServiceConfiguration(val accountServerUrl: String)

  enum class LoginMode { AUTO, BROWSER, TOKEN }

  class LoginResult(val user: JBAData?, val errorMessage: String?)

  class LicenseListResult(val licenses: List<String>, val errorMessage: String?)

  class AgreementAcceptanceResult(val accepted: Boolean, val errorMessage: String?)
}
