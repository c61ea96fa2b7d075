/*
 * Declares an empty class with no fields, methods or base type.
 */
package com.sydera.gimeiwallper.model_category.view;

public class RoundedFrameLayout {
}
