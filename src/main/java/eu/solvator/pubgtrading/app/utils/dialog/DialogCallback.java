/*
 * Marks an activity method as the callback for one dialog class, named by dialogClass, and keeps
 * the mark at runtime so reflection can see it.
 */
package eu.solvator.pubgtrading.app.utils.dialog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DialogCallback {
	Class<? extends NetworkJobDialog> dialogClass();
}
