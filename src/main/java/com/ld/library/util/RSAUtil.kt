package com.ld.library.util

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Encrypts what the app sends in secret (login phone and password, new passwords) with the
 * server's RSA public key; only the server, holding the private key, can read it.
 */
object RSAUtil {
    private const val PUBLIC_KEY =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5/pT0k9faElbE4FjDDygQd8Zrj1ikp20aTDNagrrTrtZbqoXpwQG6F4FxjmPR2TGpIz9td52bAO8vKTT9oBFA/aLV3QIBMN8i4kyzdXWE7F8/K9+NLPUuPF/Pj2v3Juxg13xBwgDnHpzLmR/3y5nopdYuVwDdjX621t6x/5vuwPuMkr1A39ek30F1lwgYt5Yw4KlOKe8ysKP7AuBCMXa2o38FgLfidf9ds/GXvYm0OWmHTfP/ToJxGuOJC/Yp5Fu+WF8V02xXGH+xDLt/FT5D26Z3/TlWqX/0dowxITL3XEMrR6JwG6xbh8n5lWyVls+xPqZmqE075oFYv4UecxGRwIDAQAB"

    private val publicKey by lazy {
        KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)))
    }

    /** RSA/PKCS#1 v1.5 of the UTF-8 text, as Base64 without line breaks. */
    fun encrypt(s: String): String {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return Base64.encodeToString(cipher.doFinal(s.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
