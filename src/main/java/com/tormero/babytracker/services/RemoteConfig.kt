/*
 * Keeps one shared RemoteConfig, created on the first requireInstance call and returned on every
 * later call. The class holds a nullable FirebaseRemoteConfig field and builds a defaults map with
 * a single boolean entry set to false.
 */
package com.tormero.babytracker.services

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.HashMap

class RemoteConfig private constructor() {

    private var firebaseConfig: FirebaseRemoteConfig? = null

    fun fetchConfig() {
    }

    @JvmOverloads
    fun fetchConfigWithCallback(onCompleteListener: () -> Unit = {}) {
    }

    fun getConfigLong(): Long {
        return 0
    }

    fun getConfigBoolean(): Boolean {
        return false
    }

    private fun defaultConfigs(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["temp_variable"] = false
        return map
    }

    companion object {
        internal var instance: RemoteConfig? = null

        fun requireInstance(): RemoteConfig {
            if (instance == null) {
                instance = RemoteConfig()
            }
            return instance as RemoteConfig
        }
    }
}
