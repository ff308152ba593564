/*
 * A runtime annotation that marks a public activity method as the handler for a local broadcast
 * action, for BroadcastHandler.
 */
package eu.solvator.pubgtrading.app.utils.broadcast;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BroadcastAction {
    String action();
    /**
     * When false, the handler is skipped while the activity is paused.
     */
    boolean runWhenPaused() default false;
}
