/*
 * Each converter copies fields one to one, and a nested user converts through
 * JbaUserModel.fromModel. Only the login mode goes from host to protocol.
 */
package com.jetbrains.rd.platform.codeWithMe.jba

import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.ide.model.AgreementAcceptanceResultModel
import com.jetbrains.rd.ide.model.JbaServiceConfigurationModel
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.ide.model.LoginModeModel
import com.jetbrains.rd.ide.model.LoginResultModel

// Conversions between the account models of the protocol and the host's account types.

fun JbaUserModel.fromModel(): JBAccountInfoService.JBAData = JBAccountInfoService.JBAData(id, loginName, email)

fun JbaServiceConfigurationModel.fromModel(): JBAccountInfoService.JbaServiceConfiguration =
  JBAccountInfoService.JbaServiceConfiguration(accountServerUrl)

/**
 * Matches by constant name; valueOf throws IllegalArgumentException if the host has a mode the
 * model lacks.
 */
fun JBAccountInfoService.LoginMode.toModel(): LoginModeModel = LoginModeModel.valueOf(name)

/**
 * A null user stays null; otherwise it converts to the host's account data.
 */
fun LoginResultModel.fromModel(): JBAccountInfoService.LoginResult = JBAccountInfoService.LoginResult(user?.fromModel(), errorMessage)

/**
 * The license list passes through as is.
 */
fun LicenseListResultModel.fromModel(): JBAccountInfoService.LicenseListResult =
  JBAccountInfoService.LicenseListResult(licenses, errorMessage)

fun AgreementAcceptanceResultModel.fromModel(): JBAccountInfoService.AgreementAcceptanceResult =
  JBAccountInfoService.AgreementAcceptanceResult(accepted, errorMessage)
