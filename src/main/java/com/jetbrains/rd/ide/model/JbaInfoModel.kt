/*
 * jbaAuthData holds the current sign-in and is null until it is set. Each RdCall takes a parameter
 * model and answers with a result model, which carries an errorMessage beside its data.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property

// Protocol model of the frontend's account: its sign-in data, and the account requests the backend relays to it.
class JbaInfoModel {
  /**
   * Null means no sign-in data is set; inside it, the user and the token may each be null too.
   */
  val jbaAuthData: Property<JbaAuthDataModel?> = Property(null)
  val getServiceConfiguration: RdCall<Unit, JbaServiceConfigurationModel> = RdCall()
  val performLogin: RdCall<LoginParams, LoginResultModel> = RdCall()
  val getAvailableLicenses: RdCall<GetLicensesParams, LicenseListResultModel> = RdCall()
  val issueTrialLicense: RdCall<IssueTrialLicenseParams, LicenseListResultModel> = RdCall()
  /**
   * Takes the same parameters as getAvailableLicenses, not the trial's consent options, and
   * answers with a license list.
   */
  val issueTrialLicenseDryRun: RdCall<GetLicensesParams, LicenseListResultModel> = RdCall()
  val recordAgreementAcceptance: RdCall<RecordAgreementAcceptanceParams, AgreementAcceptanceResultModel> = RdCall()
}

/**
 * Created once per protocol, on first access.
 */
val IProtocol.jbaInfoModel: JbaInfoModel get() = getOrCreateExtension(JbaInfoModel::class) { JbaInfoModel() }

data class JbaUserModel(val id: String, val loginName: String?, val email: String?)

data class JbaAuthDataModel(val jbaUser: JbaUserModel?, val idToken: String?)

data class JbaServiceConfigurationModel(val accountServerUrl: String)

/**
 * Mirrors the host's login modes by name; conversion uses valueOf, so the names must match.
 */
enum class LoginModeModel { AUTO, BROWSER, TOKEN }

data class LoginParams(val mode: LoginModeModel, val authProviderId: String?)

data class LoginResultModel(val user: JbaUserModel?, val errorMessage: String?)

data class GetLicensesParams(val productCode: String)

data class IssueTrialLicenseParams(val consentOptions: List<String>, val productCode: String)

data class LicenseListResultModel(val licenses: List<String>, val errorMessage: String?)

data class RecordAgreementAcceptanceParams(val productCode: String, val documentName: String, val acceptedVersion: String)

data class AgreementAcceptanceResultModel(val accepted: Boolean, val errorMessage: String?)
