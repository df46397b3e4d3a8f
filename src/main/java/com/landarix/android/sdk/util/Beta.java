package com.landarix.android.sdk.util;

import java.lang.annotation.Documented;

/**
 * Marks a public class or member whose form may still change.
 */
@Documented
public @interface Beta {
}
