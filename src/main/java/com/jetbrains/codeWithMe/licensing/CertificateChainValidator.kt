package com.jetbrains.codeWithMe.licensing

// Validates certificate chains against the trusted certificates it is given.
class CertificateChainValidator(val trustedCertificates: List<ByteArray>)
