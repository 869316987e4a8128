/*
 * Registers one React Native native module named "SdkReactNative". getModule builds the module
 * when asked for that name, and the info provider describes the same name through a
 * ReactModuleInfo made by reflection.
 */
package reactnative

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.sdkreactnative.SdkReactNativeModule
import java.util.NoSuchElementException

class SdkReactNativePackage : BaseReactPackage() {
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
        if (name == "SdkReactNative") {
            SdkReactNativeModule(reactContext)
        } else {
            // Any other name returns null, so this package supplies no module for it.
            null
        }

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider =
        ReactModuleInfoProvider {
            // Prefer the 7-argument ReactModuleInfo constructor, else fall back to the 6-argument one.
            val info = try {
                // When no 7-parameter constructor exists, first throws NoSuchElementException,
                // which the catch below turns into the 6-parameter path.
                val ctor = ReactModuleInfo::class.java.constructors.first {
                    it.parameterTypes.size == 7
                }
                ctor.newInstance(
                    "SdkReactNative",
                    "SdkReactNative",
                    false,
                    false,
                    false,
                    false,
                    true
                )
            } catch (_: NoSuchElementException) {
                // If no 6-parameter constructor exists either, this first throws
                // NoSuchElementException, which nothing here catches.
                val ctor = ReactModuleInfo::class.java.constructors.first {
                    it.parameterTypes.size == 6
                }
                ctor.newInstance(
                    "SdkReactNative",
                    "SdkReactNative",
                    false,
                    false,
                    false,
                    true
                )
            }
            // newInstance returns Any, so the cast is needed to type the map's value.
            mapOf("SdkReactNative" to info as ReactModuleInfo)
        }
}
