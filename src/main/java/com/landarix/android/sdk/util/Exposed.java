package com.landarix.android.sdk.util;

import java.lang.annotation.Documented;

/**
 * Marks a class or member that is part of the SDK's public surface for apps.
 */
@Documented
public @interface Exposed {
}
