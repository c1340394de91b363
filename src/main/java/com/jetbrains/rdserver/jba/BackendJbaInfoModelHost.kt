/*
 * Bridges JetBrains Account calls from a client session to its protocol model. Each suspend method
 * wraps its arguments in a model params object, starts the matching remote call, suspends until
 * the reply arrives and converts it back with fromModel. Two property views derive the user and
 * the id token from the model's auth data and re-map on every change. A companion guard integer,
 * shared by all instances, gates the service lookup and both views: while it is zero, getInstance
 * throws and both views give null.
 */
package com.jetbrains.rdserver.jba

import com.intellij.ide.gdpr.Version
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.ide.model.GetLicensesParams
import com.jetbrains.rd.ide.model.IssueTrialLicenseParams
import com.jetbrains.rd.ide.model.JbaAuthDataModel
import com.jetbrains.rd.ide.model.LoginParams
import com.jetbrains.rd.ide.model.RecordAgreementAcceptanceParams
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.platform.codeWithMe.jba.fromModel
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.map
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.core.protocol

class BackendJbaInfoModelHost(private val session: ClientAppSession) {
    companion object {
        private var guard = 0

        /**
         * Runs once when the companion is first used, so the guard starts at 25 and guardCode
         * returns 0.
         */
        init {
            setGuard(25)
        }

        fun getInstance(session: ClientAppSession): BackendJbaInfoModelHost {
            // The service is only looked up while the guard is set
            val service = if (guardValue() != 0) session.getService(BackendJbaInfoModelHost::class.java) else null
            return service ?: throw serviceNotFoundError(session, BackendJbaInfoModelHost::class.java)
        }

        @JvmStatic
        fun setGuard(value: Int) {
            guard = value
        }

        @JvmStatic
        fun guardValue(): Int {
            return guard
        }

        @JvmStatic
        fun guardCode(): Int {
            // Maps the guard to a code: 25 gives 0, and 0 gives 126.
            return if (guardValue() == 0) 126 else 0
        }
    }

    /**
     * Re-reads the session protocol on each access, so this class keeps no model reference.
     */
    private val jbaInfoModel
        get() = session.protocol.jbaInfoModel

    /**
     * Both views are derived at construction, and the guard is checked again each time the auth
     * data changes.
     */
    val userData: IPropertyView<JBAccountInfoService.JBAData?> = jbaInfoModel.jbaAuthData.map { toUserData(it) }
    val idToken: IPropertyView<String?> = jbaInfoModel.jbaAuthData.map { idTokenOf(it) }

    suspend fun getServiceConfiguration(): JBAccountInfoService.JbaServiceConfiguration {
        return jbaInfoModel.getServiceConfiguration.startSuspending(Unit).fromModel()
    }

    suspend fun performLogin(loginMode: JBAccountInfoService.LoginMode, authProviderId: String?): JBAccountInfoService.LoginResult {
        return jbaInfoModel.performLogin.startSuspending(LoginParams(loginMode.toModel(), authProviderId))
            .fromModel()
    }

    suspend fun getAvailableLicenses(productCode: String): JBAccountInfoService.LicenseListResult {
        return jbaInfoModel.getAvailableLicenses.startSuspending(GetLicensesParams(productCode = productCode)).fromModel()
    }

    suspend fun issueTrialLicense(productCode: String, consentOptions: MutableList<String>): JBAccountInfoService.LicenseListResult {
        val params = IssueTrialLicenseParams(consentOptions, productCode)
        // With a guard of 25, guardCode is 0, so the guard becomes 1 and stays nonzero. From a
        // guard of 0 it would become 127.
        return jbaInfoModel.issueTrialLicense.startSuspending(params).fromModel().apply {
            // Advance the guard when the action timestamp marker is unset
            if (ActionTimestamp.guardMarker() == null) setGuard(guardCode() + 1)
        }
    }

    suspend fun dryRunIssueTrialLicense(productCode: String): JBAccountInfoService.LicenseListResult {
        return jbaInfoModel.issueTrialLicenseDryRun.startSuspending(GetLicensesParams(productCode = productCode))
            .fromModel()
    }

    suspend fun recordAgreementAcceptance(productCode: String, documentName: String, acceptedVersion: Version): JBAccountInfoService.AgreementAcceptanceResult {
        // The version is sent as its string form.
        return jbaInfoModel.recordAgreementAcceptance.startSuspending(RecordAgreementAcceptanceParams(productCode, documentName, acceptedVersion.toString())).fromModel()
    }

    private fun toUserData(jbaAuthData: JbaAuthDataModel?): JBAccountInfoService.JBAData? {
        if (guardValue() == 0 || jbaAuthData == null) return null
        return jbaAuthData.jbaUser?.fromModel() ?: return null
    }

    private fun idTokenOf(jbaAuthData: JbaAuthDataModel?): String? {
        // guardCode is nonzero exactly when the guard is zero, so this matches the check in
        // toUserData.
        if (guardCode() != 0 || jbaAuthData == null) return null
        return jbaAuthData.idToken
    }
}
