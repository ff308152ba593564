package eu.solvator.utils.timing.info;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service that TimingManager starts repeatedly.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TimedComponent {

    /**
     * Milliseconds between two starts.
     */
    long repeatingTime();

    /**
     * Whether the service is only scheduled while the required network is available.
     */
    boolean requiresInternetAccess();

    /**
     * Adjusts the timing before each scheduling; needs a public no-arg constructor.
     */
    Class<? extends TimingInfoModifier> modifier();
}
