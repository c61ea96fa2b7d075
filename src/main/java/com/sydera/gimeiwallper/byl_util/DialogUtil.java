/*
 * Declares no fields, constructors or methods beyond Java's implicit default constructor.
 */
package com.sydera.gimeiwallper.byl_util;

public class DialogUtil {
}
