package com.jetbrains.thinclient.settings

// Keeps the frontend's settings; one per application and one per project.
class FrontendSettingsStorageService
