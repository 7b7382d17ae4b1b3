package com.lorrator.canthogo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava probes android.os.Build through the system class loader, where the raw android-all jar can't
 * initialise it (no native code outside Robolectric's sandbox). Under this shadow RxJava skips the
 * probe and takes its plain JVM path.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
