package com.jetbrains.codeWithMe.licensing

// The key part of a licence confirmation stamp.
class LicenseStampKey(val key: String)
